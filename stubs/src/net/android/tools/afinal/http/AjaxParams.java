// Stands in for the afinal library's AjaxParams: strings and files sent by FinalHttp as a multipart form.
package net.android.tools.afinal.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) {
		params.put(key, file);
	}

	public void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (Map.Entry<String, Object> e : params.entrySet()) {
			Object value = e.getValue();
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
			if (value instanceof File) {
				head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
			}
			out.write((head + "\r\n\r\n").getBytes("UTF-8"));
			if (value instanceof File) {
				Files.copy(((File) value).toPath(), out);
			} else {
				out.write(((String) value).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}
}

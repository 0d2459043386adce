/*
 * Generates aapt id-pinning files from a compiled R.java and the res folders behind it. main first
 * maps each R field outside styleable to its id as eight hex digits. It then scans every res
 * folder for the type/name pairs that exist and for ids declared inline with "@+id/". Last, it
 * writes one public entry per R field that is still defined or declared inline, in sorted key
 * order. Ids that are only declared inline also go to ids.xml, so each public id has a definition.
 */
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: pins every resource that R.java names to the value R.java gives it.
 * Reads R.java, walks the res folders and writes public.xml (and ids.xml for ids that only a
 * layout's "@+id/" declares) into the output folder, which aapt takes as its first -S folder.
 * Usage: java ResourceIds.java OUT_DIR R.java RES_DIR...
 */
public class ResourceIds {

    public static void main(String[] args) throws Exception {
        Map<String, String> ids = new TreeMap<>();
        // Holds the current R inner class; each field line is filed under the last class line seen
        // above it.
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(\\w+);");
        for (String line : Files.readAllLines(new File(args[1]).toPath())) {
            Matcher m = cls.matcher(line);
            if (m.find()) {
                type = m.group(1);
            } else if (!"styleable".equals(type) && (m = field.matcher(line)).find()) {
                // Integer.decode accepts the hex form R.java uses; e.g. app_name = 0x7f060000
                // inside class string gives key string/app_name and value 0x7f060000.
                ids.put(type + "/" + m.group(1), String.format("0x%08x", Integer.decode(m.group(2))));
            }
        }
        TreeSet<String> defined = new TreeSet<>(); // type/name of each resource the res folders define
        TreeSet<String> layoutIds = new TreeSet<>();
        Pattern value = Pattern.compile("<(string|color|dimen|style|string-array|integer-array|array|attr|bool|integer|item|drawable|plurals)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
        for (int i = 2; i < args.length; i++) {
            File[] dirs = new File(args[i]).listFiles();
            if (dirs == null) continue;
            for (File dir : dirs) {
                // Qualifiers are dropped: values-zh gives values, and drawable-hdpi gives
                // drawable.
                String kind = dir.getName().split("-")[0];
                for (File f : dir.listFiles()) {
                    // Non-XML files such as images get empty text, so they add only their file
                    // name below.
                    String text = f.getName().endsWith(".xml") ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
                    if (kind.equals("values")) {
                        Matcher m = value.matcher(text);
                        while (m.find()) {
                            String t = m.group(1);
                            // string-array and integer-array share R's single array type.
                            if (t.endsWith("array")) t = "array";
                            if (t.equals("item")) {
                                Matcher it = itemType.matcher(m.group(2) + m.group(4));
                                // An item tag without a type attribute names no resource type, so
                                // it is skipped.
                                if (!it.find()) continue;
                                t = it.group(1);
                            }
                            // R turns dots in names into underscores, so style Theme.App is
                            // recorded as style/Theme_App to match its R key.
                            defined.add(t + "/" + m.group(3).replace('.', '_'));
                            if (t.equals("style")) styleNames.put(m.group(3).replace('.', '_'), m.group(3));
                        }
                    } else {
                        // Everything from the first dot on is cut, so icon.9.png becomes
                        // drawable/icon.
                        defined.add(kind + "/" + f.getName().replaceFirst("\\..*$", ""));
                        Matcher m = plusId.matcher(text);
                        while (m.find()) layoutIds.add(m.group(1));
                    }
                }
            }
        }
        File out = new File(args[0], "values");
        out.mkdirs();
        try (PrintWriter pub = new PrintWriter(new File(out, "public.xml"), "UTF-8");
             PrintWriter idx = new PrintWriter(new File(out, "ids.xml"), "UTF-8")) {
            pub.println("<resources>");
            idx.println("<resources>");
            for (Map.Entry<String, String> e : ids.entrySet()) {
                String[] tn = e.getKey().split("/");
                boolean layoutId = tn[0].equals("id") && layoutIds.contains(tn[1]);
                // R fields that the res folders no longer define are left out.
                if (!defined.contains(e.getKey()) && !layoutId) continue;
                if (layoutId && !defined.contains(e.getKey())) {
                    idx.println("<item type=\"id\" name=\"" + tn[1] + "\"/>");
                }
                pub.println("<public type=\"" + tn[0] + "\" name=\"" + (tn[0].equals("style") ? styleNames.get(tn[1]) : tn[1]) + "\" id=\"" + e.getValue() + "\"/>");
            }
            pub.println("</resources>");
            idx.println("</resources>");
        }
    }

    /** A style A.B stands in R as A_B: public.xml names it as the res files do. */
    private static final Map<String, String> styleNames = new TreeMap<>();
}

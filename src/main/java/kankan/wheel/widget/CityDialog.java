/*
 * Two-list picker built from a fixed string table: the first word of each entry fills the province
 * list, and picking a province refills the city list with the remaining words. The first province
 * starts selected, and tapping a city writes its name into the given TextView and closes the
 * dialog.
 */
package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import kankan.wheel.R;

/**
 * Province and city picker: the city tapped is written into the TextView it was given.
 */
public class CityDialog extends Dialog {

	// 每项为“省 市 市 ...”
	private static final String[] CITYS = { "北京 北京", "天津 天津", "上海 上海",
			"重庆 重庆", "河北 石家庄 唐山 保定 邯郸", "山西 太原 大同 运城",
			"内蒙古 呼和浩特 包头 鄂尔多斯", "辽宁 沈阳 大连 鞍山", "吉林 长春 吉林 延边",
			"黑龙江 哈尔滨 齐齐哈尔 大庆", "江苏 南京 苏州 无锡 常州 南通", "浙江 杭州 宁波 温州 绍兴",
			"安徽 合肥 芜湖 蚌埠", "福建 福州 厦门 泉州", "江西 南昌 赣州 九江", "山东 济南 青岛 烟台 潍坊",
			"河南 郑州 洛阳 开封", "湖北 武汉 宜昌 襄阳", "湖南 长沙 株洲 岳阳", "广东 广州 深圳 东莞 佛山 珠海",
			"广西 南宁 柳州 桂林", "海南 海口 三亚", "四川 成都 绵阳 德阳", "贵州 贵阳 遵义",
			"云南 昆明 大理 丽江", "西藏 拉萨", "陕西 西安 宝鸡 咸阳", "甘肃 兰州 天水",
			"青海 西宁", "宁夏 银川", "新疆 乌鲁木齐 克拉玛依", "香港 香港", "澳门 澳门", "台湾 台北 高雄" };

	private TextView inputEditText;
	private ListView cityListView;

	public CityDialog(Context context, TextView inputEditText) {
		super(context, R.style.Dialog);
		this.inputEditText = inputEditText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citys);
		ListView provinceListView = (ListView) findViewById(R.id.id_province);
		cityListView = (ListView) findViewById(R.id.id_city);
		String[] provinces = new String[CITYS.length];
		for (int i = 0; i < CITYS.length; i++) {
			// Entries are split on single spaces, so "海南 海口 三亚" gives province 海南.
			provinces[i] = CITYS[i].split(" ")[0];
		}
		provinceListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.city_item, R.id.address_name_txt, provinces));
		// Checked to match the cities that showCitys(0) shows below.
		provinceListView.setItemChecked(0, true);
		showCitys(0);
		// 点省份显示其城市，点城市写入输入框
		provinceListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCitys(position);
			}
		});
		cityListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the city string, read back from the adapter, is written; the province is
				// not.
				inputEditText.setText((String) parent.getItemAtPosition(position));
				dismiss();
			}
		});
	}

	private void showCitys(int province) {
		String[] items = CITYS[province].split(" ");
		// One slot fewer than the words, for the province: "河北 石家庄 唐山 保定 邯郸" gives 4 cities, and
		// "北京 北京" gives one city of the same name.
		String[] citys = new String[items.length - 1];
		System.arraycopy(items, 1, citys, 0, citys.length);
		cityListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.city_item, R.id.address_name_txt, citys));
	}
}

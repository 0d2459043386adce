package kankan.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import kankan.wheel.R;

/**
 * Province and city picker. "sure" writes the chosen city into the TextView it was given.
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
	private NumberPicker provincePicker;
	private NumberPicker cityPicker;

	public CityDialog(Context context, TextView inputEditText) {
		super(context, R.style.Dialog);
		this.inputEditText = inputEditText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citys);
		provincePicker = (NumberPicker) findViewById(R.id.id_province);
		cityPicker = (NumberPicker) findViewById(R.id.id_city);
		String[] provinces = new String[CITYS.length];
		for (int i = 0; i < CITYS.length; i++) {
			provinces[i] = CITYS[i].split(" ")[0];
		}
		provincePicker.setMaxValue(provinces.length - 1);
		provincePicker.setDisplayedValues(provinces);
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCitys(newVal);
			}
		});
		showCitys(0);
		((Button) findViewById(R.id.btn_sure)).setOnClickListener(onClickListener);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(onClickListener);
	}

	private String[] getCitys(int province) {
		String[] items = CITYS[province].split(" ");
		String[] citys = new String[items.length - 1];
		System.arraycopy(items, 1, citys, 0, citys.length);
		return citys;
	}

	private void showCitys(int province) {
		String[] citys = getCitys(province);
		cityPicker.setDisplayedValues(null);
		cityPicker.setValue(0);
		cityPicker.setMaxValue(citys.length - 1);
		cityPicker.setDisplayedValues(citys);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_sure) {
				inputEditText.setText(getCitys(provincePicker.getValue())[cityPicker.getValue()]);
			}
			dismiss();
		}
	};
}

/*
 * Bottom popup for picking a province, city and district in three steps from local JSON data.
 * Checking one of three radio tabs reloads the grid with that level's list, and tapping a grid
 * item records the choice and checks the next tab, which triggers the reload. Picking a district,
 * or reaching a city with no districts, sends the joined names, the last id and the stored flag to
 * the AreaListener and dismisses. setAreaListener must be called before a selection completes,
 * since the listener is called directly.
 */
package com.beldalia.logistics.owner.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.adapter.CityItemAdapter;
import com.beldalia.logistics.owner.bean.Address;
import com.beldalia.logistics.owner.utils.ExtendedGridView;
import com.beldalia.logistics.owner.utils.LocalJsonResolutionUtils;

import java.util.List;

public class CityBottomPop extends BasePopup implements View.OnClickListener {

	private Activity context;

	private View contentView;

	private LinearLayout ll_close;

	private ExtendedGridView gvArea;

	private List<Address> list;

	private CityItemAdapter adapter;

	private RadioButton province, city, area;

	// 省份对象
	private Address selectProvince;
	// 城市对象
	private Address selectCity;

	private AreaListener alistener;

	/**
	 * Only stored by setFlag and passed back unchanged with each result.
	 */
	private boolean flag;

	public CityBottomPop(Activity context) {
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.popup_area, null);
		setContentView(contentView);
		initView();

		setView();

		// Replaces the animation style set in the BasePopup constructor.
		setAnimationStyle(R.style.popAnimation);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
		list = LocalJsonResolutionUtils.getProvince(context, false);
		// Set here directly because checking an already checked province tab does not fire
		// rListener.
		adapter.setNewList(list);
		city.setVisibility(View.INVISIBLE);
		area.setVisibility(View.INVISIBLE);
		selectProvince = null;
		selectCity = null;
		province.setText("请选择");
		city.setText("请选择");
		area.setText("请选择");
		// If another tab was checked, this also fires rListener, which loads provinces again.
		province.setChecked(true);
	}

	private void initView() {
		ll_close = (LinearLayout) contentView.findViewById(R.id.ll_close);

		province = (RadioButton) contentView.findViewById(R.id.province);
		city = (RadioButton) contentView.findViewById(R.id.city);
		area = (RadioButton) contentView.findViewById(R.id.area);

		list = LocalJsonResolutionUtils.getProvince(context, false);

		gvArea = (ExtendedGridView) contentView.findViewById(R.id.gvArea);
		adapter = new CityItemAdapter(context, list);
		gvArea.setAdapter(adapter);
	}

	private void setView() {
		gvArea.setOnItemClickListener(pclistener);
		ll_close.setOnClickListener(this);
		RadioGroup group = (RadioGroup) contentView.findViewById(R.id.rg_radios);
		group.setOnCheckedChangeListener(rListener);
	}

	private AdapterView.OnItemClickListener pclistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// selectProvince is set before city is checked, so rListener can read its id when
			// loading cities.
			if (province.isChecked()) {
				selectProvince = adapter.getItem(position);
				province.setText(selectProvince.getName());
				city.setChecked(true);
				city.setText("请选择");
				city.setVisibility(View.VISIBLE);
				area.setVisibility(View.INVISIBLE);
			}
			else if (city.isChecked()) {
				selectCity = adapter.getItem(position);
				city.setText(selectCity.getName());
				// selectCity is set before area is checked, so rListener can load its districts or
				// finish at once if there are none.
				area.setChecked(true);
				area.setText("请选择");
				area.setVisibility(View.VISIBLE);
			}
			else {
				// Names are joined with no separator, e.g. "A" + "B" + "C" gives "ABC"; the code
				// passed back is the district's id.
				String address = selectProvince.getName() + selectCity.getName()
						+ adapter.getItem(position).getName();
				alistener.selectResult(address, adapter.getItem(position)
						.getId(), flag);
				dismiss();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_close : {

				dismiss();

				break;
			}
		}
	}

	private RadioGroup.OnCheckedChangeListener rListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.province:
					list = LocalJsonResolutionUtils.getProvince(context, false);
					break;

				case R.id.city:
					// The city tab becomes visible only after a province is picked, so
					// selectProvince is set when this runs from a tap.
					list = LocalJsonResolutionUtils.getCityOrArea(context, selectProvince.getId(), false);
					break;

				case R.id.area:
					list = LocalJsonResolutionUtils.getCityOrArea(context, selectCity.getId(), false);
					// A city with no districts ends the selection with province plus city names
					// and the city id; return skips the grid update because the popup is closing.
					if (list.size() == 0) {
						alistener.selectResult(
								selectProvince.getName()
										+ selectCity.getName(),
								selectCity.getId(), flag);
						dismiss();
						return;
					}
					break;
			}
			// Shows the list for the newly checked level.
			adapter.setNewList(list);
		}
	};

	public void setAreaListener(AreaListener alistener) {
		this.alistener = alistener;
	}

	public interface AreaListener {
		public void selectResult(String result, String code, boolean flag);
	}
}

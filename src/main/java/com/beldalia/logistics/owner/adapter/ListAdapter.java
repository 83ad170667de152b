/*
 * Renders a list of one bean kind, chosen by a flag string given at construction, as selectable
 * rows. getView casts the item at each position to the bean class that matches the flag. It
 * inflates either the generic row layout or the person row layout, fills it, and wires the row's
 * edit and content taps to the EditInterface set through setListener. Most flags show single
 * selection from the index currentCheck, which setNewList and setCheckPosition update before
 * calling notifyDataSetChanged. Driver rows instead show checked or unchecked from the parity of
 * each driver's counts.
 */
package com.beldalia.logistics.owner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldalia.logistics.owner.R;
import com.beldalia.logistics.owner.bean.CommonAddress;
import com.beldalia.logistics.owner.bean.Company;
import com.beldalia.logistics.owner.bean.Driver;
import com.beldalia.logistics.owner.bean.Lnsurance;
import com.beldalia.logistics.owner.bean.Net;
import com.beldalia.logistics.owner.bean.Person;
import com.beldalia.logistics.owner.bean.TypeOfCar;

import java.util.List;

/**
 * T is unchecked: getView casts each element to the class its flag names, so a list whose elements
 * do not match the flag fails with ClassCastException when a row is drawn.
 */
public class ListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;
	/**
	 * -1 means no row is selected, because adapter positions start at 0.
	 */
	private int currentCheck = -1;
	private EditInterface editInterface;
	/**
	 * Set only in the constructor, so every row of one adapter uses the same bean class and
	 * layout.
	 */
	private String flag;

	public ListAdapter(Context context, List<T> list, String flag) {
		super();
		this.flag = flag;
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * currentCheck is kept, so the old index now applies to the new list; for example 2 still
	 * highlights the third row of the new data.
	 */
	public void setNewList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Both fields are assigned before one notify, so the redraw sees the new list and its
	 * selection together.
	 */
	public void setNewList(List<T> list, int currentCheck) {
		this.currentCheck = currentCheck;
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Only the index changes; the redraw repaints each visible row's circle from it.
	 */
	public void setCheckPosition(int currentCheck) {
		this.currentCheck = currentCheck;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Driver driver = null;
		Lnsurance lnsurance = null;
		TypeOfCar car = null;
		Person person = null;
		CommonAddress address = null;
		Net net = null;
		Company company = null;
		// flag must not be null, since a String switch calls hashCode on it; "type" and any
		// unlisted flag leave every typed local null.
		switch (flag) {
			case "driver":
				driver = (Driver) list.get(position);
				break;
			case "lnsurance":
			case "typeofgoods":
				lnsurance = (Lnsurance) list.get(position);
				break;
			case "select":
			case "cause":
				car = (TypeOfCar) list.get(position);
				break;
			case "consignee":
			case "consignor":
				person = (Person) list.get(position);
				break;
			case "pick":
			case "delivery":
				address = (CommonAddress) list.get(position);
				break;
			case "net":
			case "company":
				net = (Net) list.get(position);
				break;
			case "allNet":
				company = (Company) list.get(position);
				break;
		}

		View view = null;

		ViewHolder holder;
		// A recycled view is reused without checking its layout; this works because flag never
		// changes, so every row from this adapter has the same layout and holder shape.
		if (convertView == null) {
			switch (flag) {
				case "driver":
				case "pick":
				case "delivery":
				case "company":
				case "allNet":
				case "net":
				case "cause":
				case "select":
				case "type":
				case "lnsurance":
				case "typeofgoods":
					// Inflated with a null parent, so the parent's layout params are not applied
					// to the row root.
					view = LayoutInflater.from(context).inflate(R.layout.list_item, null);
					holder = new ViewHolder();
					holder.cb_driver = (CheckBox) view.findViewById(R.id.cb_driver);
					holder.img_circle = (ImageView) view.findViewById(R.id.img_circle);
					holder.list_name = (TextView) view.findViewById(R.id.list_name);
					holder.listAddress = (TextView) view.findViewById(R.id.listAddress);
					holder.edit = (TextView) view.findViewById(R.id.list_edit);
					holder.content = (LinearLayout) view.findViewById(R.id.content);
					break;
				case "consignee":
				case "consignor":
					view = LayoutInflater.from(context).inflate(R.layout.person_item, null);
					holder = new ViewHolder();
					holder.circle = (ImageView) view.findViewById(R.id.circle);
					holder.person_name = (TextView) view.findViewById(R.id.person_name);
					holder.person_tel = (TextView) view.findViewById(R.id.person_tel);
					holder.person_company = (TextView) view.findViewById(R.id.person_company);
					holder.person_address = (TextView) view.findViewById(R.id.person_address);
					holder.listAddress = (TextView) view.findViewById(R.id.listAddress);
					holder.edit = (TextView) view.findViewById(R.id.person_edit);
					holder.content = (LinearLayout) view.findViewById(R.id.content);
					break;
				default:
					view = convertView;
					holder = new ViewHolder();
					break;
			}
			// The holder travels with the view, so later binds skip the findViewById lookups.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		switch (flag) {
			// "type" items are not cast to a bean; the row text is whatever String.valueOf gives
			// for the element.
			case "type":
				holder.list_name.setText(String.valueOf(getItem(position)));

				holder.img_circle.setVisibility(View.VISIBLE);
				holder.cb_driver.setVisibility(View.GONE);
				// 根据currentCheck来设置选中状况
				if (currentCheck == position) {
					holder.img_circle.setBackgroundResource(R.mipmap.blue_c);
				} else {
					holder.img_circle.setBackgroundResource(R.drawable.grey_circle);
				}
				setRowListeners(holder, getItem(position), position);
				break;
			case "net":
			case "company":
				holder.list_name.setText(net.getCompany());

				holder.img_circle.setVisibility(View.VISIBLE);
				holder.cb_driver.setVisibility(View.GONE);
				// 根据currentCheck来设置选中状况
				if (currentCheck == position) {
					holder.img_circle.setBackgroundResource(R.mipmap.blue_c);
				} else {
					holder.img_circle.setBackgroundResource(R.drawable.grey_circle);
				}
				setRowListeners(holder, (T) net, position);
				break;
			case "driver":
				holder.list_name.setText(driver.getDriver_name());

				holder.img_circle.setVisibility(View.GONE);
				holder.cb_driver.setVisibility(View.VISIBLE);
				// 根据counts的奇偶来设置checkbox的选中状况
				if (driver.getCounts() % 2 == 0) {
					holder.cb_driver.setBackgroundResource(R.drawable.grey_square);
				} else {
					holder.cb_driver.setBackgroundResource(R.mipmap.blue_square);
				}
				setRowListeners(holder, (T) driver, position);
				break;
			case "lnsurance":
			case "typeofgoods":
				holder.list_name.setText(lnsurance.getName());
				holder.img_circle.setVisibility(View.VISIBLE);
				holder.cb_driver.setVisibility(View.GONE);
				// 根据currentCheck来设置选中状况
				if (currentCheck == position) {
					holder.img_circle.setBackgroundResource(R.mipmap.blue_c);
				} else {
					holder.img_circle.setBackgroundResource(R.drawable.grey_circle);
				}
				setRowListeners(holder, (T) lnsurance, position);
				break;
			case "select":
			case "cause":
				holder.list_name.setText(car.getName());

				holder.img_circle.setVisibility(View.VISIBLE);
				holder.cb_driver.setVisibility(View.GONE);
				// 根据currentCheck来设置选中状况
				if (currentCheck == position) {
					holder.img_circle.setBackgroundResource(R.mipmap.blue_c);
				} else {
					holder.img_circle.setBackgroundResource(R.drawable.grey_circle);
				}
				setRowListeners(holder, (T) car, position);
				break;
			case "pick":
			case "delivery":
				holder.list_name.setText(address.getArea_name());

				holder.img_circle.setVisibility(View.VISIBLE);
				holder.cb_driver.setVisibility(View.GONE);
				// Only pick and delivery rows make the second address line and the edit label
				// visible.
				holder.listAddress.setVisibility(View.VISIBLE);
				holder.listAddress.setText(address.getAddress());
				// 根据currentCheck来设置选中状况
				if (currentCheck == position) {
					holder.img_circle.setBackgroundResource(R.mipmap.blue_c);
				} else {
					holder.img_circle.setBackgroundResource(R.drawable.grey_circle);
				}
				holder.edit.setVisibility(View.VISIBLE);
				setRowListeners(holder, (T) address, position);
				break;
			case "allNet":
				holder.list_name.setText(company.getName());

				holder.img_circle.setVisibility(View.VISIBLE);
				holder.cb_driver.setVisibility(View.GONE);
				// 根据currentCheck来设置选中状况
				if (currentCheck == position) {
					holder.img_circle.setBackgroundResource(R.mipmap.blue_c);
				} else {
					holder.img_circle.setBackgroundResource(R.drawable.grey_circle);
				}
				setRowListeners(holder, (T) company, position);
				break;
			case "consignee":
				holder.person_name.setText(person.getScon_contact());
				holder.person_tel.setText(person.getScon_mobile());
				// The company line is hidden when the company is null or empty, and shown again
				// otherwise so recycled rows are reset.
				if (person.getScon_company() == null || person.getScon_company().isEmpty()) {
					holder.person_company.setVisibility(View.GONE);
				} else {
					holder.person_company.setVisibility(View.VISIBLE);
					holder.person_company.setText(person.getScon_company());
				}
				// Area and address are joined with no separator; a null part is turned into the
				// text "null" by string concatenation.
				holder.person_address.setText(person.getScon_area_name() + person.getScon_address());

				// 根据currentCheck来设置选中状况
				if (currentCheck == position) {
					holder.circle.setBackgroundResource(R.mipmap.blue_c);
				} else {
					holder.circle.setBackgroundResource(R.drawable.grey_circle);
				}
				holder.edit.setVisibility(View.VISIBLE);
				setRowListeners(holder, (T) person, position);
				break;
			case "consignor":
				holder.person_name.setText(person.getPcon_contact());
				holder.person_tel.setText(person.getPcon_mobile());
				if (person.getPcon_company() == null || person.getPcon_company().isEmpty()) {
					holder.person_company.setVisibility(View.GONE);
				} else {
					holder.person_company.setVisibility(View.VISIBLE);
					holder.person_company.setText(person.getPcon_company());
				}
				holder.person_address.setText(person.getPcon_area_name() + person.getPcon_address());
				// 根据currentCheck来设置选中状况
				if (currentCheck == position) {
					holder.circle.setBackgroundResource(R.mipmap.blue_c);
				} else {
					holder.circle.setBackgroundResource(R.drawable.grey_circle);
				}
				holder.edit.setVisibility(View.VISIBLE);
				setRowListeners(holder, (T) person, position);
				break;
		}

		return view;
	}

	/**
	 * Holds views from either layout, but only the fields of the inflated layout are filled; the
	 * rest stay null.
	 */
	@SuppressWarnings("hiding")
	private class ViewHolder {
		private ImageView img_circle, circle;
		private TextView list_name, edit, listAddress;
		private TextView person_name, person_tel, person_company, person_address;
		private CheckBox cb_driver;
		private LinearLayout content;
	}

	/**
	 * Must be called before any row is tapped, because the tap handlers call editInterface
	 * directly.
	 */
	public void setListener(EditInterface editInterface) {
		this.editInterface = editInterface;
	}

	/**
	 * New listeners are made on every bind, so a recycled row reports its current item and
	 * position instead of those it had when first inflated.
	 */
	private void setRowListeners(ViewHolder holder, final T item, final int position) {
		holder.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editInterface.result(flag, item);
			}
		});
		holder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editInterface.choose(flag, position);
			}
		});
	}

	/**
	 * result receives the bean behind a tapped edit label, and choose receives the index of a
	 * tapped row body; both also receive the adapter's flag.
	 */
	public interface EditInterface<T> {
		public void result(String flag, T result);

		public void choose(String flag, int position);
	}
}

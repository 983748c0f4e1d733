/*
 * Adapter for a ListView of mixed rows: trip header, labels, driver entries, info and spacers,
 * held in listItems. getItemViewType maps each item's ItemType to an index 0 to 5. On first use,
 * getView inflates the matching layout, creates its holder and stores the holder in the view's
 * tag. Recycled views reuse the tagged holder. Holders for driver rows get the inner
 * NotifyDataSetChanged so they can push an updated item back into the list.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem.ItemType;

import java.util.ArrayList;
import java.util.List;

public class TripItemAdapter extends BaseAdapter {
  private List<ListItem> listItems = new ArrayList<ListItem>();
  private BaseActivity context;
  private LayoutInflater inflater;
  /**
   * One shared callback handed to every driver row holder.
   */
  private NotifyDataSetChanged notifyDataSetChanged = new NotifyDataSetChanged();

  public TripItemAdapter(BaseActivity context) {

    this.context = context;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    IViewHolder viewHolder = null;
    int type = getItemViewType(position);
    ListItem item = getItem(position);

    // A new view is built only when the ListView has none to recycle for this type.
    if (convertView == null) {
      switch (type) {
        case 0:
          // trip
          convertView = inflater.inflate(R.layout.trip_request_list_header, null);
          viewHolder = new MyTripViewHolder(context, convertView);
          break;
        case 1:
          // labelWithIcon
          convertView = inflater.inflate(R.layout.list_label_with_icon, null);
          viewHolder = new LabelWithIconViewHolder(convertView);
          break;
        case 2:
          // driver
          convertView = inflater.inflate(R.layout.my_trip_list_driver, null);
          viewHolder = new MyTripDriverViewHolder(context, convertView, notifyDataSetChanged, inflater);
          break;
        case 3:
          // info
          convertView = inflater.inflate(R.layout.list_info, null);
          viewHolder = new InfoViewHolder(convertView);
          break;
        case 4:
          // label
          convertView = inflater.inflate(R.layout.list_label, null);
          viewHolder = new LabelViewHolder(convertView);
          break;
        case 5:
          // empty
          convertView = inflater.inflate(R.layout.list_space, null);
          viewHolder = new EmptyViewHolder(convertView);
          break;
        default:
          break;
      }
      // The holder binds the item before being stored in the tag, so the first draw already shows
      // data.
      viewHolder.setData(item);
      convertView.setTag(viewHolder);
    } else {
      // Because getViewTypeCount and getItemViewType keep recycled views per type, the tagged
      // holder always matches this item's layout.
      IViewHolder holder = (IViewHolder) convertView.getTag();
      holder.setData(item);
    }
    return convertView;
  }

  public void addItem(ListItem aListItem) {
    listItems.add(aListItem);

    // Each add redraws the list immediately.
    notifyDataSetChanged();
  }

  public void clear() {
    listItems.clear();
  }

  @Override
  public int getItemViewType(int position) {
    ListItem listItem = listItems.get(position);
    // Checked in order; any type not listed, for example ItemType.passenger, falls through to 5
    // and gets the spacer layout.
    return
            ItemType.trip.equals(listItem.getType()) ? 0 :
                    ItemType.label_with_icon.equals(listItem.getType()) ? 1 :
                            ItemType.driver.equals(listItem.getType()) ? 2 :
                                    ItemType.info.equals(listItem.getType()) ? 3 :
                                            ItemType.label.equals(listItem.getType()) ? 4 : 5;
  }

  @Override
  public int getViewTypeCount() {
    // Must cover every index returned by getItemViewType, 0 through 5.
    return 6;
  }

  @Override
  public int getCount() {
    return listItems.size();
  }

  @Override
  public ListItem getItem(int position) {
    return listItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Positions double as ids, so an id changes when items are reordered.
    return position;
  }

  @Override
  public boolean isEnabled(int position) {
    ListItem item = listItems.get(position);
    // Rows of type label, passenger, driver or label_with_icon are not clickable; other rows use
    // BaseAdapter's default.
    return !(ItemType.label.equals(item.getType()) ||
            ItemType.passenger.equals(item.getType()) ||
            ItemType.driver.equals(item.getType()) ||
            ItemType.label_with_icon.equals(item.getType())) ? super.isEnabled(position) : false;
  }

  class NotifyDataSetChanged {
    /**
     * Removing and re-adding moves the updated item to the end of the list before the redraw.
     */
    public void itemUpdated(ListItem item) {
      listItems.remove(item);
      listItems.add(item);

      notifyDataSetChanged();
    }
  }
}

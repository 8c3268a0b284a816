/*
 * Backs a list of contacts and narrows it by name. allContacts keeps the full list and
 * displayedContacts the rows shown; both start as the list given to the constructor. ContactFilter
 * scans allContacts on the filter's worker thread and builds copies of the matches. publishResults
 * then swaps those in as displayedContacts and refreshes. Each bound row sends a name-and-number
 * text to ContactListActivity.instance.shareContact when the row or its button is tapped.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import fancy.keyboard.app.animekeyboard.ContactListActivity;
import fancy.keyboard.app.animekeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter implements Filterable {
    private List<Contact> pendingContacts = null;
    /**
     * getCount, getItem and getView all read this list, and each filter result replaces it, so
     * positions always refer to the filtered rows.
     */
    private List<Contact> displayedContacts;
    /**
     * Every filter pass starts from this list, so going from a longer query back to a shorter one
     * still finds contacts that the earlier result hid.
     */
    private List<Contact> allContacts = null;
    private LayoutInflater inflater;
    private ContactFilter filter = new ContactFilter();
    View rowView;
    Context context;

    @Override
    public Object getItem(int index) {
        return getContact(index);
    }

    public ContactListAdapter(Context context, List<Contact> list) {
        this.context = context;
        this.displayedContacts = list;
        allContacts = list;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return displayedContacts.size();
    }

    public Contact getContact(int position) {
        return displayedContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current displayed list, so the same contact can get a different
        // id after filtering.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ContactViewHolder contactViewHolder;
        rowView = convertView;
        // A fresh row is inflated and its three views are looked up once; the holder kept in the
        // tag lets a recycled row skip those lookups.
        if (rowView == null) {
            contactViewHolder = new ContactViewHolder();
            rowView = inflater.inflate(R.layout.contact_item, null);
            contactViewHolder.nameView = (TextView) rowView.findViewById(R.id.textView1);
            contactViewHolder.numberView = (TextView) rowView.findViewById(R.id.textView2);
            contactViewHolder.actionButton = (ImageButton) rowView.findViewById(R.id.imageButton1);
            rowView.setTag(contactViewHolder);
        } else {
            contactViewHolder = (ContactViewHolder) rowView.getTag();
        }
        final Contact contact = this.displayedContacts.get(index);
        contactViewHolder.nameView.setText(contact.getName());
        contactViewHolder.numberView.setText(contact.getNumber());
        // Listeners are set again on every bind because a recycled row must share the contact now
        // at this position, not the one it showed before.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactListActivity.instance.shareContact("Name: " + contact.getName() + "\nContact Number: " + contact.getNumber());
                notifyDataSetChanged();
            }
        });
        contactViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactListActivity.instance.shareContact("Name:" + contact.getName() + "\nContact Number:" + contact.getNumber());
                notifyDataSetChanged();
            }
        });
        return rowView;
    }

    class ContactViewHolder {
        TextView nameView;
        TextView numberView;
        ImageButton actionButton;
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    class ContactFilter extends Filter {
        private ContactFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive prefix test on the name: "jo" keeps "John" and
            // "joanna" but not "Ajo", and an empty query keeps every contact.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            try {
                int count = allContacts.size();
                List<Contact> resultList = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    String filterableString = allContacts.get(i).getName();
                    if (filterableString.toLowerCase().startsWith(filterString)) {
                        // Matches are rebuilt as new Contact objects from name, number and id, so
                        // a filtered list holds new objects rather than those in allContacts.
                        resultList.add(new Contact(filterableString,
                                allContacts.get(i).getNumber(), allContacts.get(i).getId()));
                    }
                }
                results.values = resultList;
                results.count = resultList.size();
            } catch (Exception e) {
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // Replacing the list before notifying makes getCount and getView use the new
                // matches.
                displayedContacts = (ArrayList) results.values;
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }
}

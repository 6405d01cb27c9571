package hu.ralsaza.besttaxi.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list built from several adapters, each under a header row made by getHeaderView. A section
 * may disable its header and then shows only its rows. Header rows are not enabled, so they take
 * no clicks and getItem gives their caption. Changes in the section adapters show after
 * notifyDataSetChanged on this adapter.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;

    private final List<Section> sections = new ArrayList<Section>();

    /**
     * Builds the header row of the section at index (in the order added).
     */
    abstract protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

    public void addSection(String caption, Adapter adapter) {
        addSection(new Section(caption, adapter));
    }

    public void addSection(Section section) {
        sections.add(section);
    }

    public void clearSections() {
        sections.clear();
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            if (section.header) {
                if (position == 0) {
                    return section.caption;
                }
                position--;
            }
            if (position < section.adapter.getCount()) {
                return section.adapter.getItem(position);
            }
            position -= section.adapter.getCount();
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : sections) {
            total += section.size();
        }
        return total;
    }

    /**
     * One type for headers, then the types of each section adapter in turn.
     */
    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Section section : sections) {
            total += section.adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Section section : sections) {
            if (section.header) {
                if (position == 0) {
                    return TYPE_SECTION_HEADER;
                }
                position--;
            }
            if (position < section.adapter.getCount()) {
                return typeOffset + section.adapter.getItemViewType(position);
            }
            position -= section.adapter.getCount();
            typeOffset += section.adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = 0;
        for (Section section : sections) {
            if (section.header) {
                if (position == 0) {
                    return getHeaderView(section.caption, index, convertView, parent);
                }
                position--;
            }
            if (position < section.adapter.getCount()) {
                return section.adapter.getView(position, convertView, parent);
            }
            position -= section.adapter.getCount();
            index++;
        }
        return null;
    }

    /**
     * Rows keep the id given by their section adapter; a header's id is its list position.
     */
    @Override
    public long getItemId(int position) {
        final int listPosition = position;
        for (Section section : sections) {
            if (section.header) {
                if (position == 0) {
                    return listPosition;
                }
                position--;
            }
            if (position < section.adapter.getCount()) {
                return section.adapter.getItemId(position);
            }
            position -= section.adapter.getCount();
        }
        return listPosition;
    }

    /**
     * A caption and the adapter of its rows. The header is shown unless disableHeader is called.
     */
    public class Section {
        private String caption;
        private Adapter adapter;
        private boolean header = true;

        public Section() {
        }

        public Section(String caption, Adapter adapter) {
            this.caption = caption;
            this.adapter = adapter;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public void setAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        public void disableHeader() {
            header = false;
        }

        private int size() {
            return adapter.getCount() + (header ? 1 : 0);
        }
    }
}

/*
 * Flattens several child adapters into one list in which each section contributes a header row
 * followed by its child's rows. Titles live in the headers ArrayAdapter and the title-to-adapter
 * pairs in sections, and the two must stay in the same order because getView picks a header view
 * by the section's index. getItem, getItemViewType and getView all walk the sections in map order,
 * subtracting each section's row count plus one until the position falls inside one.
 */
package com.brirezo.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.brirezo.R;

import java.util.LinkedHashMap;
import java.util.Map;

//custom adapter per una lista divisa in sezioni con intestazione
public class SeparatedListAdapter extends BaseAdapter {
	 
    /**
     * LinkedHashMap iteration order is the display order; putting an existing title again replaces
     * its adapter but keeps its place.
     */
    public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;
 
    /**
     * num 0 selects the list_header layout for header rows, any other value list_header_with_back.
     */
    public SeparatedListAdapter(Context context, int num) {
    	if(num==0)
    		headers = new ArrayAdapter<String>(context, R.layout.list_header);
    	else
    		headers = new ArrayAdapter<String>(context, R.layout.list_header_with_back);
    }
 
    public void addSection(String section, Adapter adapter) {
        // A repeated title is appended to headers a second time while the map keeps a single entry
        // for it.
        headers.add(section);
        sections.put(section, adapter);
    }

    public void removeSection(String section) {
        headers.remove(section);
        sections.remove(section);
    }
    
    public void setHeader(int pos,String h,Adapter adapter) {
        // pos is 1-based and headers uses index pos-1. The new title is inserted there in headers,
        // and the sections map is put back in the order of headers.
        removeSection(getHeader(pos));
        headers.insert(h, pos-1);
        sections.put(h, adapter);
        // Removing and re-putting a key moves it to the end of the map, so after the loop the map
        // follows headers. For example, A, B, C with pos 2 first becomes A, C, h and ends as A, h,
        // C.
        for (int i = 0; i < headers.getCount(); i++)
            sections.put(headers.getItem(i), sections.remove(headers.getItem(i)));
    }
 
    /**
     * With sections of 2 and 3 rows, position 0 is the first title and 1 and 2 are its rows.
     * Position 3 is the second title and 4 to 6 are its rows; anything past 6 returns null.
     */
    public Object getItem(int position) {
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if(position == 0) return section;
            if(position < size) return adapter.getItem(position - 1);
            position -= size;
        }
        return null;
    }
    
    public String getHeader(int pos) {
        return headers.getItem(pos-1);
    }
    
    public int getCount() {
        int total = 0;
        for(Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }
 
    /**
     * One type for all headers plus every type each child reports, matching the offsets
     * getItemViewType hands out.
     */
    public int getViewTypeCount() {
        int total = 1;
        for(Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }
 
    /**
     * Child types are shifted past the header type and the types of earlier sections. If A has one
     * type and B two, A's rows are 1 and B's rows are 2 or 3; a position past the end gives -1.
     */
    public int getItemViewType(int position) {
        int type = 1;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if(position == 0) return TYPE_SECTION_HEADER;
            if(position < size) return type + adapter.getItemViewType(position - 1);
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }
    
    //dato nella lista il position, trova
    //l'indice relativo nella sezione in elenco
    public int getPosition(int position, int header){
    	int tot=0;
    	String sezione=getHeader(header);
    	for(Object section : this.sections.keySet()) {
    		if(section.equals(sezione))
    			return position-tot-header;
    		Adapter adapter = sections.get(section);
    		tot+=adapter.getCount();
    	}
    	return -1;
    }
 
    public boolean areAllItemsSelectable() {
        return false;
    }
 
    /**
     * Header rows are reported disabled so the list does not treat them as selectable items.
     */
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            // The same convertView goes to whichever adapter owns the position; the per-section
            // view types keep recycled headers and rows from being mixed.
            if(position == 0) return headers.getView(sectionnum, convertView, parent);
            if(position < size) return adapter.getView(position - 1, convertView, parent);
            position -= size;
            sectionnum++;
        }
        return null;
    }
 
    public long getItemId(int position) {
        return position;
    }
}

/*
 * Shows grid cells from maps that hold "fkey", "text_item", a Bitmap under "image_item" and
 * "status". Each cell gets a badge count and a delete icon. A tap on an image looks up the "fkey"
 * in the DataApplication activity registry and starts the matching screen. The adapter keeps the
 * caller's list by reference. A delete click removes the item from that list, clears the database
 * table and re-inserts every remaining item in order, so the stored rows mirror the grid.
 * setIsShowDelete switches the delete icons for all cells and redraws them.
 */
package com.pelsano.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.image.ImageLoader;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.database.DataBaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {
    private Context context;

    /**
     * This is the caller's list itself and not a copy, so a removal made by a delete click also
     * changes the list the caller holds.
     */
    private List<Map<String, Object>> list;
    private LayoutInflater layoutInflater;
    DataBaseService service;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private boolean isShowDelete;
    /**
     * These are the badge counts for fkeys "1" to "4", held at indices 0 to 3. When the list is
     * null, the badge code is skipped entirely.
     */
    List<String> numList = null;
    /**
     * Only cells whose fkey is one of these four strings can show a badge.
     */
    List<String> nList = new ArrayList<>();

    public GridAdapter(Context pContext, List<Map<String, Object>> pListItems, List<String> numList) {
        context = pContext;
        layoutInflater = LayoutInflater.from(context);
        service = new DataBaseService(pContext);
        this.numList = numList;
        this.list = pListItems;
        nList.add("1");
        nList.add("2");
        nList.add("3");
        nList.add("4");
    }

    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        // Cells are recycled without a holder, so each bind repeats the findViewById lookups.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.grid_item, null);
        }
        TextView textItem = (TextView)view.findViewById(R.id.text_item);
        ImageView imageItem = (ImageView)view.findViewById(R.id.image_item);
        final ImageView deleteView = (ImageView)view.findViewById(R.id.jian);
        final ImageView jianView = (ImageView)view.findViewById(R.id.image_item1);

        final TextView numView = (TextView) view.findViewById(R.id.num);
        if (numList != null) {
            for (int i = 0; i < nList.size(); i++) {
                // For fkey n in "1" to "4", the badge shows numList entry n-1, and a count of "0"
                // hides it. For example, fkey "3" with counts ["0","5","2","7"] shows "2". Any
                // other fkey hides the badge. For fkey n, numList must have at least n entries, or
                // get throws IndexOutOfBoundsException.
                if(nList.contains(list.get(pos).get("fkey").toString())){
                    numView.setVisibility(View.VISIBLE);
                    if ((nList.contains(list.get(pos).get("fkey").toString())) && (Integer.parseInt(list.get(pos).get("fkey").toString()) == 1)) {
                        if ("0".equals(numList.get(0))) {
                            numView.setVisibility(View.GONE);
                        } else {
                            numView.setText(numList.get(0));
                        }
                    } else if (nList.contains(list.get(pos).get("fkey").toString()) && (Integer.parseInt(list.get(pos).get("fkey").toString()) == 2)) {
                        if ("0".equals(numList.get(1))) {
                            numView.setVisibility(View.GONE);
                        } else {
                            numView.setText(numList.get(1));
                        }
                    } else if (nList.contains(list.get(pos).get("fkey").toString()) && (Integer.parseInt(list.get(pos).get("fkey").toString()) == 3)) {
                        if ("0".equals(numList.get(2))) {
                            numView.setVisibility(View.GONE);
                        } else {
                            numView.setText(numList.get(2));
                        }
                    } else if (nList.contains(list.get(pos).get("fkey").toString()) && (Integer.parseInt(list.get(pos).get("fkey").toString()) == 4)) {
                        if ("0".equals(numList.get(3))) {
                            numView.setVisibility(View.GONE);
                        } else {
                            numView.setText(numList.get(3));
                        }
                    }
                }else {
                    numView.setVisibility(View.GONE);
                }
            }
        }

        textItem.setText(list.get(pos).get("text_item").toString());
        // The value must be a Bitmap or null, or the cast throws ClassCastException.
        imageItem.setImageBitmap((Bitmap)list.get(pos).get("image_item"));

        imageItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap opens the target screen and also hides the image_item1 view in this
                // cell.
                toTargetActivity(list.get(pos).get("fkey").toString());
                jianView.setVisibility(View.GONE);
            }
        });

        imageItem.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.e("======", "=======");
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        if (isShowDelete) {
            // The last cell never shows a delete icon. The other cells show it and hide their
            // badge while delete mode is on. For example, with five cells, positions 0 to 3 get
            // the icon and position 4 does not.
            if (list.size() != pos + 1) {
                deleteView.setVisibility(View.VISIBLE);
                numView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        } else {
            deleteView.setVisibility(View.GONE);
        }
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pos was captured when the cell was bound. The notifyDataSetChanged call below
                // rebinds every cell, so each listener gets its shifted position after the
                // removal.
                list.remove(pos);
                Log.e("======", "=======" + pos);

                // The table is emptied first and then refilled from the list, so every remaining
                // map must hold non-null "fkey", "status" and "text_item" values.
                service.deleteContent();
                for (int i = 0; i < list.size(); i++) {
                    service.insertTable(list.get(i).get("fkey").toString(), list
                                    .get(i).get("status").toString(),
                            list.get(i).get("text_item").toString(), (Bitmap) list
                                    .get(i).get("image_item"));
                }
                notifyDataSetChanged();
            }
        });

        return view;
    }

    private void toTargetActivity(String fkey) {

        // The loop has no break, so every registry entry whose "fkey" matches starts its own
        // activity. Each matching entry's "fclass" must be a Class, and the fkey is passed on as
        // the "fkey" extra.
        for (int i = 0; i < DataApplication.getActivity().size();i++){
            if (DataApplication.getActivity().get(i).get("fkey").toString().equals(fkey)){
                Class ac = (Class) DataApplication.getActivity().get(i).get("fclass");
                Intent intent = new Intent(context, ac);
                intent.putExtra("fkey", fkey);
                context.startActivity(intent);
            }
        }
    }
}

/*
 * Dialog that lists IdeaBean contents in a RecyclerView and reports the tapped row to a listener.
 * onCreate inflates the layout, sizes the window to full width and wrapped height, and applies an
 * animation style. Only then does it build the list, because findViewById needs the content view.
 * Each row's click goes through onItemClick, which forwards to the listener and then dismisses the
 * dialog.
 */
package com.dorroro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dorroro.bean.IdeaBean;
import com.dorroro.utils.DensityUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.BaseViewHolder;

import java.util.List;

public class IdeaDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private SelectDialogListener mListener;
    private SelectDialogCancelListener mCancelListener;
    private Activity mActivity;
    private List<IdeaBean> ideaBeans;


    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> adapter, View view, int position, long id);
    }

    public interface SelectDialogCancelListener {
        void onCancelClick(View v);
    }


    /**
     * This constructor lets a touch outside the window cancel the dialog. The other constructor
     * disables that and also stores a cancel listener.
     */
    public IdeaDialog(Activity context, int theme,
                      List<IdeaBean> ideaBeans,
                      SelectDialogListener listener) {
        super(context, theme);
        this.mActivity = context;
        this.mListener = listener;
        this.ideaBeans = ideaBeans;
        this.setCanceledOnTouchOutside(true);
    }

    public IdeaDialog(Activity context, int theme,
                      SelectDialogListener listener,
                      SelectDialogCancelListener cancelListener,
                      List<IdeaBean> names) {
        super(context, theme);
        this.mActivity = context;
        this.mListener = listener;
        this.mCancelListener = cancelListener;
        this.ideaBeans = names;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.dialog_idea, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setContentView(view, params);
        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        // The window is offset vertically by the full screen height reported by DensityUtil, while
        // its width stays match-parent.
        lp.y = DensityUtil.getScreenHeight(mActivity);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(lp);
        initViews();
    }

    private void initViews() {
        IdeaAdapter ideaAdapter = new IdeaAdapter();
        RecyclerView ideaRv = (RecyclerView) findViewById(R.id.idea_rv);
        ideaRv.setLayoutManager(new LinearLayoutManager(mActivity));
        ideaRv.setAdapter(ideaAdapter);
    }


    @Override
    public void onClick(View view) {
        this.dismiss();
    }

    /**
     * Row taps arrive here with a null AdapterView, so listeners must rely on the position, not on
     * the adapter argument.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            mListener.onItemClick(parent, view, position, id);
        }
        this.dismiss();
    }


    /**
     * Adapter reading ideaBeans from the enclosing dialog, one item_idea row per bean showing its
     * content text.
     */
    private class IdeaAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_idea, parent, false);
            return new BaseViewHolder(view, mActivity);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, final int position) {
            holder.setText(R.id.item_idea_content, ideaBeans.get(position).content);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is passed as both position and id, so a listener sees id equal
                    // to position; for example, the third row gives 2 and 2.
                    IdeaDialog.this.onItemClick(null, v, position, position);
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list shows an empty dialog instead of failing.
            return ideaBeans == null ? 0 : ideaBeans.size();
        }
    }
}

/*
 * Shows each tip's getCn text as a row of the index bar. Taps go to the tips listener with the tip
 * and its position. bindData swaps the list reference and redraws every row.
 */
package com.yy.android.tutor.student.views.areacode;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.android.tutor.stuonetoone.R;

import java.util.List;

/**
 * 首字母定位tip的adapter
 */

public class LetterLocationAdapter extends RecyclerView.Adapter<LetterLocationAdapter.ViewHolder> {

    /**
     * When AreaCodeLetterLocationView supplies this list, index 0 is a commonly used entry and the
     * remaining entries are letter headers.
     */
    private List<AreaCodeData> tips;

    private ITipsListener tipsListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.letter_location_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.tipText.setText(tips.get(position).getCn());


        holder.tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set after binding; while it is
                // null, taps do nothing.
                if (tipsListener != null)
                    tipsListener.onClick(tips.get(position), position);
            }
        });
    }

    public void bindData(List<AreaCodeData> tips) {
        this.tips = tips;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero until bindData supplies a list.
        return tips == null ? 0 : tips.size();
    }

    public void setTipsListener(ITipsListener tipsListener) {
        this.tipsListener = tipsListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tipText;

        public ViewHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(R.id.tips_view);
        }
    }
}

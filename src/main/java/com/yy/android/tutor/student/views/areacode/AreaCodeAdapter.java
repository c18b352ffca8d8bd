/*
 * Renders area rows in a RecyclerView. Each row shows a name and a dialing code. Rows whose code
 * is "0" act as letter headers: they show no code, hide their divider and ignore taps. bindData
 * replaces the list reference and redraws every row. The listener set through setListener receives
 * taps on the name text of other rows.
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
 * 国家和地区的adapter
 */

public class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeAdapter.ViewHolder> {

    /**
     * Assigned by reference in bindData, not copied; while it is null the adapter reports zero
     * items.
     */
    private List<AreaCodeData> areaCodeDatas;
    private IListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_code_item, null);
        return new AreaCodeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // "0" is the code given to the letter header rows that AreaCodeLetterLocationView inserts.
        if (areaCodeDatas.get(position).getCode().equals("0")) {
            holder.areaText.setText(areaCodeDatas.get(position).getCn());
            holder.areaCode.setText("");
            // INVISIBLE rather than GONE keeps the divider's space, so header rows keep the same
            // height.
            holder.areaDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.areaText.setText(areaCodeDatas.get(position).getCn());
            holder.areaCode.setText(areaCodeDatas.get(position).getCode());
            holder.areaDivider.setVisibility(View.VISIBLE);
        }

        holder.areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                // Header rows get a click listener too, so they are filtered out here at tap time.
                if (areaCodeDatas.get(position).getCode().equals("0")) return;
                listener.onClick(areaCodeDatas.get(position), position);
            }
        });
    }

    public void bindData(List<AreaCodeData> areaCodeDatas) {
        this.areaCodeDatas = areaCodeDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return areaCodeDatas == null ? 0 : areaCodeDatas.size();
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView areaText;
        private TextView areaCode;
        private View areaDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            areaText = (TextView) itemView.findViewById(R.id.area_text);
            areaCode = (TextView) itemView.findViewById(R.id.area_code);
            areaDivider = itemView.findViewById(R.id.area_divider);
        }
    }
}

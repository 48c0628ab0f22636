/*
 * Lists in-app purchase products from SkuDetails, showing an icon, a shortened title, the
 * description and the price on a button. Taps on the price button go to the PurchaseClickListener
 * with the row's adapter position, and the caller looks up the product in its own list. The
 * listener is handed to each holder when it is created, not when it is bound.
 */
package com.solvizo.healthmate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.RaisedButton;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;

import java.util.ArrayList;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PurchaseViewHolder> {

    private ArrayList<SkuDetails> purchases;
    private PurchaseClickListener listener;

    public PurchaseAdapter(ArrayList<SkuDetails> purchases, PurchaseClickListener listener) {
        this.purchases = purchases;
        this.listener = listener;
    }

    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_purchase_item, parent, false);
        return new PurchaseViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(PurchaseViewHolder holder, int position) {
        SkuDetails data = purchases.get(position);
        // The match is case-insensitive, so "REMOVE_ADS" also gets the advertisement icon. Every
        // other SKU gets the go-pro icon.
        if (data.getSku().equalsIgnoreCase("remove_ads")) {
            holder.icon.setImageResource(R.drawable.ic_advertisment);
        } else {
            holder.icon.setImageResource(R.drawable.ic_go_pro);
        }
        // Keeps only the text before the first "(". For example, "Go Pro (Health App)" becomes "Go
        // Pro ", with its trailing space kept. A title with no parenthesis is shown whole.
        holder.title.setText(data.getTitle().split("\\(")[0]);
        holder.description.setText(data.getDescription());
        holder.price.setText(data.getPrice());
    }

    @Override
    public int getItemCount() {
        return purchases.size();
    }

    static class PurchaseViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TitleView title;
        RaisedButton price;
        LabelView description;

        PurchaseViewHolder(View itemView, final PurchaseClickListener listener) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.product_title);
            price = itemView.findViewById(R.id.price);
            description = itemView.findViewById(R.id.description);
            // The listener is attached once per holder, and the position is read at click time so
            // that recycled rows report their current position.
            price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or rebound, and the listener receives that value unchanged.
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * The callback the host supplies to react to a price-button tap for the product at the given
     * position.
     */
    public interface PurchaseClickListener {
        void onItemClick(View v, int position);
    }
}

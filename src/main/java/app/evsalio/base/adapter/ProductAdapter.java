/*
 * RecyclerView adapter listing purchasable products, each with a name, a status label and an info
 * icon. Each row's SKU sits in the icon and status tags. Tapping the icon looks up SkuDetails from
 * the feature manager and shows title, description and price in a dialog. Tapping the status of an
 * unbought product starts a purchase through MainActivity. Bought products show the enabled label
 * in green on white and take no taps.
 */
package app.evsalio.base.adapter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.evsalio.base.R;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.dto.ProductDTO;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder>
{
    private ArrayList<ProductDTO> rows;
    private MainActivity activity;

    public static class ProductViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public TextView status;
        public ImageView infoIcon;

        public ProductViewHolder(View view)
        {
            super(view);
            this.infoIcon = (ImageView) view.findViewById(R.id.info_icon);
            this.name = (TextView) view.findViewById(R.id.product_name);
            this.status = (TextView) view.findViewById(R.id.active_status);
        }
    }

    public ProductAdapter(ArrayList<ProductDTO> rows, MainActivity activity)
    {
        this.rows = rows;
        this.activity = activity;
    }
    
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View productView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_row, parent, false);

        return new ProductViewHolder(productView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position)
    {
        // The SKU rides in the tag, so the listener reads the bound row's SKU at click time.
        holder.infoIcon.setTag(rows.get(position).getSku());
        holder.infoIcon.setOnClickListener((View view) ->
        {
            SkuDetails skuDetails = activity.getControl().getFeatureManager().getProductDetails(view.getTag().toString());
            // Inflated without a parent because the view goes into a dialog.
            View productView = LayoutInflater.from(activity).inflate(R.layout.product_dialog, null);
            ((TextView) productView.findViewById(R.id.product_name)).setText(skuDetails.getTitle().replaceAll(" \\(.*", ""));
            ((TextView) productView.findViewById(R.id.description)).setText(skuDetails.getDescription());
            ((TextView) productView.findViewById(R.id.price)).setText(skuDetails.getPrice());
            // The close button passes a null listener, so it only dismisses the dialog.
            new AlertDialog.Builder(activity).setView(productView).setPositiveButton(R.string.close, null).create()
                    .show();
        });

        // Cuts from the first " (" to the end, so "Pro Pack (Extra)" shows as "Pro Pack".
        holder.name.setText(rows.get(position).getName().replaceFirst(" \\(.*$", ""));
        holder.status.setText(rows.get(position).getBought() ? R.string.enabled : R.string.purchase);
        // Green means bought, yellow means available for purchase.
        holder.status.setTextColor(activity.getResources().getColor( rows.get(position).getBought() ? R.color.green : R.color.yellow ));
        holder.status.setBackgroundColor(rows.get(position).getBought() ? Color.WHITE : activity.getResources().getColor(R.color.gray));
        holder.status.setTag(rows.get(position).getSku());
        // Bought rows get a null listener, so a recycled holder from an unbought row cannot start
        // a purchase again.
        holder.status.setOnClickListener(rows.get(position).getBought() ? null : (View view) ->  activity.initPurchase(view.getTag().toString()));
    }

    @Override
    public int getItemCount()
    {
        return rows.size();
    }
}

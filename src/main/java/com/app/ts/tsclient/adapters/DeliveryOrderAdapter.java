/*
 * Binds a list of DeliveryOrder items to cards in a RecyclerView. Each card shows the date, one or
 * two recipient phones, the product, its price and status, with price rows that depend on
 * contextName and the order status. A long press opens DeliveryInfoDialog with the recipient
 * details, and the phone icons hand a number to MainActivity.startPhoneCall, so the context must
 * be a MainActivity. The filter builds a narrowed list from listDeliveryAll, swaps it into
 * listDelivery and refreshes, and an empty query restores the full list.
 */
package com.app.ts.tsclient.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.dialogs.DeliveryInfoDialog;
import com.app.ts.tsclient.models.DeliveryOrder;
import com.app.ts.tsclient.objects.Tools;

import java.util.ArrayList;
import java.util.List;

public class DeliveryOrderAdapter extends RecyclerView.Adapter<DeliveryOrderAdapter.ShowDeliveryViewHolder>
implements Filterable{

    private List<DeliveryOrder> listDelivery;
    private List<DeliveryOrder> listDeliveryAll;
    private LayoutInflater inflater;
    /**
     * Cast to FragmentActivity for the dialog and to MainActivity for calls, so a plain Context
     * breaks both click paths.
     */
    private Context context;
    /**
     * Only "MyDeliveriesProcessed" and "MyDeliveriesInProgress" change the price rows. Any other
     * value leaves those rows as the layout defines them.
     */
    private String contextName;

    public DeliveryOrderAdapter(Context context, List<DeliveryOrder> listDelivery, String contextName){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listDelivery = listDelivery;
        // Both fields start as the same list. listDeliveryAll stays the full source, and
        // listDelivery is whatever is currently displayed.
        this.listDeliveryAll = listDelivery;
        this.contextName = contextName;
    }

    @NonNull
    @Override
    public ShowDeliveryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.my_deliveries_list_view, parent, false);

        return new ShowDeliveryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ShowDeliveryViewHolder holder, int position) {
        Resources resources = context.getResources();
        // The position indexes the displayed list, which is the filtered one while a filter is
        // active.
        DeliveryOrder itemSpecific = listDelivery.get(position);

        holder.dateTV.setText(itemSpecific.getDate());

        String firstClientPhone = resources.getString(R.string.phone) + " 1 : "
                + itemSpecific.getDeliveryTag().getPhone();
        holder.clientPhoneTV.setText(firstClientPhone);
        // A second phone counts only when it is non-null and non-empty. Both branches set
        // visibility because a recycled holder may still show a previous item's second phone.
        if (itemSpecific.getDeliveryTag().getSecondPhone() != null &&
                !itemSpecific.getDeliveryTag().getSecondPhone().isEmpty()) {
            String secondClientPhone = resources.getString(R.string.phone) + " 2 : "
                    + itemSpecific.getDeliveryTag().getSecondPhone();
            holder.secondClientPhoneTV.setText(secondClientPhone);
            holder.secondClientPhoneTV.setVisibility(View.VISIBLE);
        } else
            holder.secondClientPhoneTV.setVisibility(View.GONE);

        String productName = resources.getString(R.string.product_type_string) +
                " : " + Tools.convert(itemSpecific.getDeliveryTag().getProductType());
        holder.productNameTV.setText(productName);

        String priceProduct = itemSpecific.getDeliveryTag().getPriceProduct() +
                " " + resources.getString(R.string.MAD);
        holder.productPriceTV.setText(priceProduct);

        holder.statusTV.setText(Tools.statusAntiTranslator(context,itemSpecific.getDeliveryStatus()));

        // THIS PART TO SHOW THE DELIVERY Address DIALOG
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // context must be a FragmentActivity or this cast throws.
                // The position is read at click time, not at bind, so it follows items that moved.
                DeliveryInfoDialog.newInstance(listDelivery.get(holder.getAdapterPosition()).
                        getDeliveryTag().getNameOfRecipient(), listDelivery.get(holder.getAdapterPosition()).
                        getDeliveryTag().getToAddress(), listDelivery.get(holder.getAdapterPosition()).
                        getDeliveryTag().getNote(),listDelivery.get(holder.getAdapterPosition()).
                        getDeliveryTag().getProductChangesRemark())
                        .show(((FragmentActivity) context).getSupportFragmentManager(),
                                "DELIVERY_INFO_DIALOG");
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // THIS PART TO HANDLE PHONE CALL INTENT
        if (itemSpecific.getDeliveryTag().getSecondPhone() != null
                && !itemSpecific.getDeliveryTag().getSecondPhone().isEmpty()) {
            holder.secondPhoneCall.setVisibility(View.VISIBLE);
            holder.secondPhoneCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) context).startPhoneCall(listDelivery.get(holder.getAdapterPosition()).
                            getDeliveryTag().getSecondPhone());
                }
            });
        } else
            holder.secondPhoneCall.setVisibility(View.GONE);

        // The first phone icon is always wired, and the number is read from the item at click
        // time.
        holder.firstPhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).startPhoneCall(listDelivery.get(holder.getAdapterPosition()).
                        getDeliveryTag().getPhone());
            }
        });

        // For processed orders with a delivery price, status "D" shows the product price minus the
        // delivery price. For example, 250 and 30 give "220" followed by the currency string. "R"
        // and "DNAAM" show the delivery price negated, such as "-30 DH", and every other status
        // shows 0. Both prices must parse as integers or parseInt throws.
        if (contextName.equals("MyDeliveriesProcessed")) {
            if (itemSpecific.getDeliveryTag().getPriceDelivery() != null) {
                if (itemSpecific.getDeliveryStatus().equals("D")) {
                    String totalPrice = String.valueOf(Integer.parseInt(itemSpecific.getDeliveryTag().getPriceProduct()) -
                            Integer.parseInt(itemSpecific.getDeliveryTag().getPriceDelivery())) + " " +
                            context.getResources().getString(R.string.MAD);
                    holder.totalPriceTV.setText(totalPrice);
                } else if (itemSpecific.getDeliveryStatus().equals("R") ||
                        itemSpecific.getDeliveryStatus().equals("DNAAM")) {
                    String totalPrice = "-" + itemSpecific.getDeliveryTag().getPriceDelivery() + " DH";
                    holder.totalPriceTV.setText(totalPrice);
                } else {
                    String totalPrice = "0" + " " +  context.getResources().getString(R.string.MAD);
                    holder.totalPriceTV.setText(totalPrice);
                }
            }else {
                // Without a delivery price, both value fields show dashes, and the block below
                // leaves them that way.
                holder.deliveryPriceTV.setText("---");
                holder.totalPriceTV.setText("---");
            }

            if (itemSpecific.getDeliveryTag().getPriceDelivery() != null) {
                String deliveryPrice = itemSpecific.getDeliveryTag().getPriceDelivery() +
                        " " + context.getResources().getString(R.string.MAD);
                holder.deliveryPriceTV.setText(deliveryPrice);
            }

            // In the processed list both rows are always visible, even when they only hold dashes.
            holder.deliveryPrice.setVisibility(View.VISIBLE);
            holder.totalPrice.setVisibility(View.VISIBLE);
        } else {
            // For in-progress orders only status "ID" shows the rows, computed the same way as the
            // "D" case above. For instance, 180 and 20 give a total of 160. Every other status
            // hides both rows.
            if (contextName.equals("MyDeliveriesInProgress")) {
                if (itemSpecific.getDeliveryStatus().equals("ID")) {
                    String totalPrice = String.valueOf(Integer.parseInt(itemSpecific.getDeliveryTag().getPriceProduct()) -
                            Integer.parseInt(itemSpecific.getDeliveryTag().getPriceDelivery())) + " " +
                            context.getResources().getString(R.string.MAD);
                    holder.totalPriceTV.setText(totalPrice);
                    String deliveryPrice = itemSpecific.getDeliveryTag().getPriceDelivery() +
                            " " + context.getResources().getString(R.string.MAD);
                    holder.deliveryPriceTV.setText(deliveryPrice);

                    holder.deliveryPrice.setVisibility(View.VISIBLE);
                    holder.totalPrice.setVisibility(View.VISIBLE);
                } else {
                    holder.deliveryPrice.setVisibility(View.GONE);
                    holder.totalPrice.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, not the full source, so a filter shrinks the RecyclerView.
        return listDelivery.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this off the main thread and passes the result to publishResults on
                // it. Recipient names match case-insensitively by substring, while phones match by
                // plain substring. For example, "06" matches any phone containing "06", and "ab"
                // matches a recipient named "xAby".
                String againstValue = charSequence.toString();
                List<DeliveryOrder> filtered = new ArrayList<>();
                // An empty query returns the full list itself rather than a copy, so listDelivery
                // becomes the same object as listDeliveryAll again.
                if (againstValue.isEmpty())
                    filtered = listDeliveryAll;
                else {
                    for (DeliveryOrder delivery : listDeliveryAll) {
                        if (delivery.getDeliveryTag().getNameOfRecipient().toLowerCase().
                                contains(againstValue.toLowerCase())
                            || delivery.getDeliveryTag().getPhone().
                                contains(againstValue)){
                            filtered.add(delivery);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.count = filtered.size();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the displayed list, and notifyDataSetChanged rebinds every visible row
                // against it.
                listDelivery = (List<DeliveryOrder>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each card's views once per inflated row, so binding only sets values.
     */
    class ShowDeliveryViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        /**
         * deliveryPrice and totalPrice are the row containers whose visibility is toggled. The
         * matching TextView fields below hold their values.
         */
        LinearLayout deliveryPrice;
        LinearLayout totalPrice;
        TextView dateTV;
        TextView clientPhoneTV;
        TextView secondClientPhoneTV;
        TextView productNameTV;
        TextView productPriceTV;
        TextView deliveryPriceTV;
        TextView totalPriceTV;
        TextView statusTV;
        AppCompatImageView firstPhoneCall;
        AppCompatImageView secondPhoneCall;

        ShowDeliveryViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.deliveryCardView);
            deliveryPrice = itemView.findViewById(R.id.deliveryPriceLayout);
            totalPrice = itemView.findViewById(R.id.totalPriceLayout);
            dateTV = itemView.findViewById(R.id.deliveryDate);
            clientPhoneTV = itemView.findViewById(R.id.clientPhone);
            secondClientPhoneTV = itemView.findViewById(R.id.secondClientPhone);
            productNameTV = itemView.findViewById(R.id.productName);
            productPriceTV = itemView.findViewById(R.id.productPrice);
            deliveryPriceTV = itemView.findViewById(R.id.deliveryPrice);
            totalPriceTV = itemView.findViewById(R.id.totalPrice);
            statusTV = itemView.findViewById(R.id.deliveryStatus);
            firstPhoneCall = itemView.findViewById(R.id.firstPhoneCall);
            secondPhoneCall = itemView.findViewById(R.id.secondPhoneCall);
        }
    }
}

/*
 * Renders each Request as an expandable list row: a header that toggles a details panel on tap,
 * labelled fields, options laid out two per line, optional attachment links, a price line and a
 * buy button. The public fields requestTypeNumber and isNeedPayment decide which parts show, apply
 * to every row alike and are set by the caller before the list is drawn. Rows are recycled through
 * a ViewHolder kept in the view's tag, so getView empties the containers it fills. Buy clicks call
 * back into the hosting RequestsActivity.
 */
package com.ixvono.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvono.R;
import com.ixvono.activities.RequestsActivity;
import com.ixvono.models.Request;

import java.util.ArrayList;

public class RequestsAdapter extends BaseAdapter{
	/**
	 * Selects the layout per type: 1, 2, 4 and 5 show attachments, while 1, 6, 7 and 8 hide the
	 * price; for example, type 3 shows the price but no attachments.
	 */
	public int requestTypeNumber;
	/**
	 * When true, every row shows the buy button, and the host context must then be a
	 * RequestsActivity, as the click handlers cast to it.
	 */
	public boolean isNeedPayment =false;
    private Context context;
    private ArrayList<Request> requests;
    
    LayoutInflater mInflater;

    
    public RequestsAdapter(Context c,ArrayList<Request> comingRequests) {
        context = c;
        this.requests =comingRequests;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return requests.size();
    }

    public Object getItem(int position) {
        return requests.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
    	LinearLayout layoutMain;
    	LinearLayout layoutDetails;
    	LinearLayout layoutOptions;
    	LinearLayout layoutAttachments;
        TextView tvRequestNumber;
        TextView tvRequestCount;
        TextView tvServiceName;
        TextView tvServiceType;
        TextView tvRequestDetails;
        TextView tvRequestPrice;
        Button btnBuy;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final ViewHolder holder;
        // A null convertView means no row is being recycled, so one is inflated and its holder
        // stored in the tag; otherwise the holder is read back from the tag.
        if (convertView == null) {
        	convertView =mInflater.inflate(R.layout.list_item_request, null);
            holder = new ViewHolder();
            
            holder.layoutMain = (LinearLayout)convertView.findViewById(R.id.layout_list_request_main);
            holder.layoutDetails = (LinearLayout)convertView.findViewById(R.id.layout_list_request_details);
            holder.layoutOptions =(LinearLayout) convertView.findViewById(R.id.layout_list_request_options);
            holder.layoutAttachments = (LinearLayout)convertView.findViewById(R.id.layout_list_request_attachments);
            holder.tvRequestNumber =(TextView) convertView.findViewById(R.id.tv_request_number);
            holder.tvRequestCount =(TextView) convertView.findViewById(R.id.tv_request_count);
            holder.tvServiceName =(TextView) convertView.findViewById(R.id.tv_service_name);
            holder.tvServiceType =(TextView) convertView.findViewById(R.id.tv_service_type);
            holder.tvRequestDetails =(TextView) convertView.findViewById(R.id.tv_request_details);
            holder.tvRequestPrice =(TextView) convertView.findViewById(R.id.tv_request_price);
            holder.btnBuy =(Button) convertView.findViewById(R.id.btn_buy);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // A row starts with its details hidden, as a recycled row may hold another request's.
        holder.layoutDetails.setVisibility(View.GONE);
        // The listener is replaced on every bind; it only flips the details panel between shown
        // and hidden, using the holder of the row it was set on.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
			
        	@Override
			public void onClick(View v) {
				if(holder.layoutDetails.getVisibility() ==View.VISIBLE){
					holder.layoutDetails.setVisibility(View.GONE);	
				}
				else{
					holder.layoutDetails.setVisibility(View.VISIBLE);
				}
			}
		});
        
        // Each field line is HTML: the header string wrapped in a red font tag, followed by the
        // request's value, which Html.fromHtml then parses as markup too.
        holder.tvRequestNumber.setText(Html.fromHtml("<font color=\"#FF0000\">"+context.getString(R.string.request_number_header)+"</font>"+requests.get(position).getId()));
        holder.tvRequestCount.setText(Html.fromHtml("<font color=\"#FF0000\">"+context.getString(R.string.request_count_header)+"</font>"+requests.get(position).getCount()));
        holder.tvServiceName.setText(Html.fromHtml("<font color=\"#FF0000\">"+context.getString(R.string.service_name_header)+"</font>"+requests.get(position).getServiceName()));
        holder.tvServiceType.setText(Html.fromHtml("<font color=\"#FF0000\">"+context.getString(R.string.service_type_header)+"</font>"+requests.get(position).getServiceType()));
        holder.tvRequestDetails.setText(Html.fromHtml("<font color=\"#FF0000\">"+context.getString(R.string.service_details_header)+"</font>"+requests.get(position).getDetails()));
        
        
        // Cleared first because a recycled row still holds the option views of the request it
        // showed before.
        holder.layoutOptions.removeAllViews();
        // Options are placed two per inflated line, stepping r by 2: five options give lines for
        // indexes 0 and 1, 2 and 3, and 4 alone, where the second cell is left unset.
        for(int r=0;r<requests.get(position).getRequestOptions().size();r =r+2){
        	View rootOption = mInflater.inflate(R.layout.layout_request_option, null);
        	TextView tvOption1=(TextView)rootOption.findViewById(R.id.tv_option_1);
        	tvOption1.setText(Html.fromHtml(requests.get(position).getRequestOptions().get(r)));
        	
        	TextView tvOption2=(TextView)rootOption.findViewById(R.id.tv_option_2);
        	if(r+1 ==requests.get(position).getRequestOptions().size()){
        		
        	}
        	else{
        		tvOption2.setText(Html.fromHtml(requests.get(position).getRequestOptions().get(r+1)));	
        	}
        	holder.layoutOptions.addView(rootOption);
        }
        
        if( requestTypeNumber ==1 || requestTypeNumber ==2 || requestTypeNumber ==4 || requestTypeNumber ==5 ){
        	// The attachment area is emptied and given its header view before the links are added,
        	// so a recycled row does not keep old links.
        	holder.layoutAttachments.removeAllViews();
        	holder.layoutAttachments.addView(mInflater.inflate(R.layout.layout_request_header_attachment, null));
        	for(int f=0;f<requests.get(position).getAttachments().size();f++){
        		View rootAttachment = mInflater.inflate(R.layout.layout_request_attachment, null);
        		TextView tvAttachment=(TextView)rootAttachment.findViewById(R.id.tv_attachment);
        		// Each link is labelled with a fixed word and a one-based number, underlined; the
        		// first attachment (f = 0) shows number 1.
        		tvAttachment.setText(Html.fromHtml("<u>"+" ملف"+(f+1)+"</u>"));
        		
        		final int finalF =f;
        		tvAttachment.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				
        		     // position and finalF are captured, so the click opens this row's
        		     // attachment. The string is parsed as a URI and handed to whatever app
        		     // handles ACTION_VIEW.
        		     Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(requests.get(position).getAttachments().get(finalF)));
        		     context.startActivity(browserIntent);
        			}
        		});
        		
        		holder.layoutAttachments.addView(rootAttachment);
        	}
        }
        else{
        	holder.layoutAttachments.setVisibility(View.GONE);
        }
        
        if(requestTypeNumber ==1 ||  requestTypeNumber ==6 || requestTypeNumber ==7 || requestTypeNumber ==8){
        	holder.tvRequestPrice.setVisibility(View.GONE);
        }
        // The price text is set even when the line was hidden above, as the price value followed
        // by the currency string.
        holder.tvRequestPrice.setText(context.getString(R.string.request_price_header)+requests.get(position).getPrice()+" "+context.getString(R.string.reyal));
        
        if(isNeedPayment ==true){
        	holder.btnBuy.setVisibility(View.VISIBLE);
        	
        	// A request marked skip-payment gets the insure action instead of the payment action;
        	// both pass the request id to the hosting activity.
        	if(requests.get(position).isSkipPayment() ==true){
        		holder.btnBuy.setText(context.getString(R.string.insure_request));
            	holder.btnBuy.setOnClickListener(new View.OnClickListener() {
   				 
                    @Override
                    public void onClick(View arg0) {
                    	((RequestsActivity)context).callInsureRequest(requests.get(position).getId());
                    }
                });	
        	}
        	else{
        		holder.btnBuy.setText(context.getString(R.string.complete_request));
        		holder.btnBuy.setOnClickListener(new View.OnClickListener() {
   				 
                    @Override
                    public void onClick(View arg0) {
                    	((RequestsActivity)context).callPaymentActivity(requests.get(position).getId());
                    }
                });
        	}
        	
        	
        }
        
        return convertView;
    }


}

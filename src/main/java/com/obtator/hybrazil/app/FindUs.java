/*
 * Fills a "find us" page of six contact channels. Each channel has an ImageButton that does the
 * work and a TextView that forwards its clicks through callOnClick. For the two social networks,
 * the handler checks whether that app's package is installed, opens the app's URI if so, and falls
 * back to the web address otherwise. The video, phone and email buttons start a single intent and
 * quietly ignore any failure. The address button asks the host MainActivity, kept in listener from
 * onAttach, to switch to the map page.
 */
package com.obtator.hybrazil.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class FindUs extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; only the address button uses it.
     */
    private MainActivity listener;
	
	public static FindUs newInstance() {
		return new FindUs();
	}    

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.listener = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	    this.listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_us, container, false);
				
		// Facebook
		final ImageButton imageButtonFacebook = (ImageButton)view.findViewById(R.id.imageButtonFacebook);
		imageButtonFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// getPackageInfo throws when the package is not installed, which sends control
					// to the web address in the catch. An exception from starting the app's URI
					// lands there too.
					FindUs.this.getActivity().getPackageManager().getPackageInfo(getString(R.string.find_us_facebook_package), 0);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.find_us_facebook_app))));  
				} catch(Exception e){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.find_us_facebook_url))));
				}						
			}
		});		
		
		TextView textViewFacebook = (TextView) view.findViewById(R.id.textViewFacebook);
		textViewFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// callOnClick runs the image button's own listener, so the text and the icon
				// always do the same thing.
				imageButtonFacebook.callOnClick();
			}
		});

		// Twitter
		final ImageButton imageButtonTwitter = (ImageButton)view.findViewById(R.id.imageButtonTwitter);
		imageButtonTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					FindUs.this.getActivity().getPackageManager().getPackageInfo(getString(R.string.find_us_twitter_package), 0);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.find_us_twitter_app))));  
				} catch(Exception e){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.find_us_twitter_url))));
				}					
			}			
		});
		
		TextView textViewTwitter = (TextView) view.findViewById(R.id.textViewTwitter);
		textViewTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageButtonTwitter.callOnClick();
			}
		});
		
		// Youtube
		final ImageButton imageButtonYoutube = (ImageButton)view.findViewById(R.id.imageButtonYoutube);
		imageButtonYoutube.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// Any failure, such as no app able to open the address, is caught and the
					// click does nothing.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.find_us_youtube_url))));
				} catch(Exception e){}					
			}				
		});	
		
		TextView textViewYoutube = (TextView) view.findViewById(R.id.textViewYoutube);
		textViewYoutube.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageButtonYoutube.callOnClick();
			}
		});
		
		// Phone
		final ImageButton imageButtonPhone = (ImageButton)view.findViewById(R.id.imageButtonPhone);
		imageButtonPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// The phone resource is parsed as a URI and opened with ACTION_VIEW, which
					// lets a dialer show the number without calling it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.find_us_phone_number))));
				} catch(Exception e){}					
			}
		});	
		
		TextView textViewPhone = (TextView) view.findViewById(R.id.textViewPhone);
		textViewPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageButtonPhone.callOnClick();
			}
		});
		
		// Email
		final ImageButton imageButtonEmail = (ImageButton)view.findViewById(R.id.imageButtonEmail);
		imageButtonEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// ACTION_SENDTO with a mailto URI narrows the choice to email apps, and
					// fromParts takes the address as stored without parsing it.
					startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.find_us_email_email), null)));
				} catch(Exception e){}					
			}
		});	
	
		TextView textViewEmail = (TextView) view.findViewById(R.id.textViewEmail);
		textViewEmail.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				imageButtonEmail.callOnClick();
			}
		});

		// Address
		final ImageButton imageButtonAddress = (ImageButton)view.findViewById(R.id.imageButtonAddress);
		imageButtonAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// listener is non-null here because clicks arrive only while the fragment is
				// attached.
				listener.SelectPageMaps();
			}
		});			
		
		TextView textViewAddress = (TextView) view.findViewById(R.id.textViewAddress);
		textViewAddress.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				imageButtonAddress.callOnClick();
			}
		});

		return view;
	}
	
}

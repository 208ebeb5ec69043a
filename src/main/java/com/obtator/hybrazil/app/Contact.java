/*
 * Shows a contact form whose name, email and phone fields are prefilled from the
 * "ContactPreferences" shared preferences. When the send button is pressed, it checks that all
 * five fields are non-empty and passes their values to a background task that posts them as a
 * form. The click handler saves name, email and phone right after starting the task and clears
 * subject and message. The task later shows the server's reply as a toast, or shows an error and
 * puts subject and message back if no reply was read.
 */
package com.obtator.hybrazil.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Contact extends Fragment {

	/**
	 * One preference file and three keys, read in onCreateView and written on send; subject and
	 * message are never stored.
	 */
	public static final String PREFERENCES_CONTACT = "ContactPreferences";
	public static final String PREFERENCES_NAME    = "ContactName";
	public static final String PREFERENCES_EMAIL   = "ContactEmail";
	public static final String PREFERENCES_PHONE   = "ContactPhone";
	
	public static Contact newInstance() {
		return new Contact();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_contact, container, false);

		//Recupera os atributos da interface grafica	
		final EditText cname  = (EditText) view.findViewById(R.id.edtContactName);
		final EditText cemail = (EditText) view.findViewById(R.id.edtContactEmail);	
		final EditText cphone = (EditText) view.findViewById(R.id.edtContactPhone);
		
		// Recupera os dados da memoria local	
		SharedPreferences preferencias = getActivity().getSharedPreferences(PREFERENCES_CONTACT, Context.MODE_PRIVATE);
		// The default of "" leaves a field blank when nothing has been saved yet, for example on
		// first launch.
		cname.setText(preferencias.getString(PREFERENCES_NAME,""));
		cemail.setText(preferencias.getString(PREFERENCES_EMAIL,""));
		cphone.setText(preferencias.getString(PREFERENCES_PHONE,""));					

		Button btnSendContact = (Button)view.findViewById(R.id.btnSendContact);
		btnSendContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   		
				// Every field is checked, with no early exit, so each empty field gets its own
				// error mark and not only the first one found.
				Boolean CompleteFields = true;
				
				// Verifica se os Campos Estao Corretos
				EditText et = (EditText)Contact.this.getView().findViewById(R.id.edtContactMessage);
				if(!ValidateField(et)) CompleteFields = false;
				et = (EditText)Contact.this.getView().findViewById(R.id.edtContactSubject);
				if(!ValidateField(et)) CompleteFields = false;
				et = (EditText)Contact.this.getView().findViewById(R.id.edtContactPhone);
				if(!ValidateField(et)) CompleteFields = false;
				et = (EditText)Contact.this.getView().findViewById(R.id.edtContactEmail);
				if(!ValidateField(et)) CompleteFields = false;
				et = (EditText)Contact.this.getView().findViewById(R.id.edtContactName);
				if(!ValidateField(et)) CompleteFields = false;				
				
			
				if(CompleteFields)
				{
					// The values are read from the view at click time and copied into the task, so
					// clearing the fields below does not change what is posted.
					final SendMessage sendMessage = new SendMessage(
							((EditText)Contact.this.getView().findViewById(R.id.edtContactName)).getText().toString(),
							((EditText)Contact.this.getView().findViewById(R.id.edtContactEmail)).getText().toString(),
							((EditText)Contact.this.getView().findViewById(R.id.edtContactPhone)).getText().toString(),
							((EditText)Contact.this.getView().findViewById(R.id.edtContactSubject)).getText().toString(),
							((EditText)Contact.this.getView().findViewById(R.id.edtContactMessage)).getText().toString());
					// execute returns at once and the post runs off the main thread, so the lines
					// below run before any answer arrives.
					sendMessage.execute();

					// Name, email and phone are saved as soon as the request is started, whatever
					// the server answers. Subject and message are cleared for the next message, and
					// put back if the send fails.
					SharedPreferences preferencias   = getActivity().getSharedPreferences(PREFERENCES_CONTACT, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor  = preferencias.edit();
					editor.putString(PREFERENCES_NAME, ((EditText)Contact.this.getView().findViewById(R.id.edtContactName)).getText().toString());
					editor.putString(PREFERENCES_EMAIL, ((EditText)Contact.this.getView().findViewById(R.id.edtContactEmail)).getText().toString());
					editor.putString(PREFERENCES_PHONE, ((EditText)Contact.this.getView().findViewById(R.id.edtContactPhone)).getText().toString());
	
					((EditText)Contact.this.getView().findViewById(R.id.edtContactSubject)).setText("");
					((EditText)Contact.this.getView().findViewById(R.id.edtContactMessage)).setText("");
					
					// commit writes synchronously, and the three values are stored only once all
					// puts are queued.
					editor.commit();
				}						
			}
		});

		return view;
	}

	
	/**
	 * Returns false only for text that is exactly empty, so a field holding only spaces passes. A
	 * failing field gets the error text from resources and takes focus.
	 */
	private boolean ValidateField(EditText e)
	{
		if( e.getText().toString().equals("") )
		{
            //Adiciona a mensagem de erro e indica o EditText que possui o erro
        	e.setError( getString(R.string.contact_msg_error) );
            //Foca no EditText onde houve o erro
        	e.requestFocus();  
            return false;
		}
		return true;		
	}
	
	/**
	 * Posts the five fields as a URL-encoded form. _result stays null on any exception, and then
	 * an error is shown and subject and message go back in their fields.
	 */
	private class SendMessage extends AsyncTask<Void, Void, Void> {					

		/**
		 * These defaults are always replaced by the constructor's arguments.
		 */
		String _name    = "";
		String _email   = "";	
		String _phone   = "";
		String _subject = "";
		String _message = "";				
		/**
		 * Null until a response body has been read; onPostExecute treats non-null as success.
		 */
		String _result;
		// Read while the fragment is attached: the user may leave before the task runs.
		String _url = getString(R.string.contact_send_url);
		
		public SendMessage(String name, String email, String phone, String subject, String message){
			_name = name;
			_email = email;
			_phone = phone;
			_subject = subject;
			_message = message;
		}
	
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
							
		   	HttpClient httpClient = new DefaultHttpClient();
		   	HttpPost httpPost = new HttpPost(_url);
		   	
		   	try 
		   	{			   		
    			List<NameValuePair> params = new ArrayList<NameValuePair>(3);  

    			params.add(new BasicNameValuePair("name", _name));
    			params.add(new BasicNameValuePair("email", _email));
    			params.add(new BasicNameValuePair("phone", _phone));
    			params.add(new BasicNameValuePair("subject", _subject));
    			params.add(new BasicNameValuePair("message", _message)); 
    			
    			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));	

    			HttpResponse response = httpClient.execute(httpPost);
    			// Any HTTP status that returns a body counts as success here, and that body text
    			// becomes the toast shown to the user.
    			_result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
    			
		        
		   	} catch (UnsupportedEncodingException uee) {
		   		uee.printStackTrace();
		   	} catch (ClientProtocolException cpe) {
		   		cpe.printStackTrace();
		   	} catch (IOException ioe) {
		   		ioe.printStackTrace();
		   	}			
		   	// Reached both after a read body and after any of the three caught exceptions.
		   	httpClient.getConnectionManager().shutdown();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);		    
			// The user may have left the screen before the answer came.
			if(getActivity() == null)
				return;
			// On success the server's reply is shown as it came, with no parsing.
			if(_result != null)
			{
		     Toast.makeText(Contact.this.getActivity().getBaseContext(), _result, Toast.LENGTH_SHORT).show();
			}
			else
			{
		     Toast.makeText(Contact.this.getActivity().getBaseContext(), R.string.contact_msg_send_error, Toast.LENGTH_SHORT).show();
		     // The activity can still exist while this fragment's view is gone, so fields are
		     // refilled only if the view is still there.
		     if(getView() != null)
		     {
		    	 ((EditText)getView().findViewById(R.id.edtContactSubject)).setText(_subject);
		    	 ((EditText)getView().findViewById(R.id.edtContactMessage)).setText(_message);
		     }
			}
		}			
	}	
}

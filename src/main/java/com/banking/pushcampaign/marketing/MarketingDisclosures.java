package com.banking.pushcampaign.marketing;

import android.content.Intent;

import com.banking.R;
import com.banking.callbacks.MessageHandler;
import com.banking.credentials.AppContext;
import com.banking.model.datacontainer.FICustomerDataContainer;
import com.banking.model.datacontainer.config.Disclosure;
import com.banking.model.request.beans.ESignDisclosureInfoObj;
import com.banking.services.NetworkService;
import com.banking.session.AppSession;
import com.banking.utils.AppUtils;
import com.banking.utils.PrefsStore;
import com.banking.utils.SessionTimer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Class controlling disclosure submission to the server for marketing purposes.
 */
public final class MarketingDisclosures
{
	/**
	 * Searches the user's FICustomerDataContainer for a pre-existing disclosure
	 * (accepted or not) of the given type.
	 */
	public static Disclosure findDisclosureByType(final String type)
	{
        // Returns null when the session holds no customer container, when the list is null or
        // empty, or when no type matches.
        FICustomerDataContainer customerContainer =
        		(FICustomerDataContainer)AppSession.getInstance().getDataContainer(FICustomerDataContainer.class.getName());
        if (customerContainer != null)
        {
			List<Disclosure> disclosures = customerContainer.getDisclosures();
			if ((disclosures != null) && (disclosures.size() > 0))
			{
				for (Disclosure dis : disclosures)
				{
					// Types are compared ignoring case, and the first match is returned. A null
					// type argument throws here, while a null disclosure type only fails to match.
					if (type.equalsIgnoreCase(dis.getType()))
					{
						new StringBuilder("Marketing Disclosure present for GUID: ")
							.append(dis);
						
						AppUtils.vibrateOnError();
						return dis;
					}
				}
			}
        }
        
        AppUtils.vibrateOnError();
        return null;
	}
	
	/**
	 * Handles creation and submits an ESignDisclosureInfoObj disclosure submission to the server
	 * representing the user's current marketing communications preferences.
	 */
	public static void submitDisclosure(final String type, final boolean accepted, final MessageHandler messageHandler)
	{
		AppUtils.vibrateOnError();
		
		AppSession sess = AppSession.getInstance();
        // This id goes into the request and is also the lookup key for the existing disclosure
        // check below.
        String ident = sess.customerId;
        
        // Fill in the actual disclosure data.
        ESignDisclosureInfoObj disclose = new ESignDisclosureInfoObj();
        disclose.setFIID(AppUtils.normalizeDiPrefix(AppUtils.resolveStringId(R.string.fiid)));
        disclose.setDisclosureType(type);
        disclose.setFICustomerId(ident);
        Date currentDate = Calendar.getInstance().getTime();
        // The date is formatted in the device's default time zone. After the replace it has the
        // form yyyy/MM/dd.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String newDate = df.format(currentDate);
        newDate = newDate.replace("-", "/");
        disclose.setUpdatedDate(newDate);
        disclose.setAccepted(accepted);
        
        // Mark whether a disclosure of this type already exists for the customer.
        disclose.setExistingDisclosure(findDisclosureByType(type) != null);
		
        // Stop the session timer.
        SessionTimer.getInstance().stop();
        
        // Update the keep alive
        SessionTimer.getInstance().reset();
        
        // Update the request type.
        sess.requestType = disclose.getRequestType();
    
        // Store data for service layer access and messaging
        sess.storeRequest(disclose, disclose.getRequestId());
        // NetworkService receives only the request id. The request and its handler are therefore
        // stored under that same id before the service is started.
        sess.registerCallback(disclose.getRequestId(), messageHandler);

        //Start the server call.
        Intent i = new Intent(AppUtils.getContext(), NetworkService.class);
        i.putExtra("requestId", disclose.getRequestId());
        AppUtils.getContext().startService(i);
        
        AppUtils.vibrateOnError();
	}
	
	/**
	 * Sets up a PrefsStore for use.
	 *
	 * @return PrefsStore
	 */
	public static PrefsStore getPreferences()
	{
		// Each call builds a new PrefsStore over the current user's preferences.
		return new PrefsStore(AppContext.getPrefsName());
	}
}

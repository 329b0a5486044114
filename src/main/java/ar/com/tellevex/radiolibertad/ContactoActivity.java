/*
 * Builds the contact screen: six buttons, each of which hands off to another app through an
 * intent. They cover a social page, a chat, two phone numbers and a web page. The social buttons
 * try an app deep-link URI first and fall back to the web URL when starting it throws. The two
 * call buttons must pass a permission check before ACTION_CALL fires. The chat button first looks
 * the number up in the device contacts, inserts a contact when nothing matches, and then opens the
 * chat. doWhatsApp and doTwitter are public and static and act on the Activity or Context they are
 * given, so they run without an instance of this screen.
 */
package ar.com.tellevex.radiolibertad;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ar.com.tellevex.radiolibertad.base.DrawerActivity;
import ar.com.tellevex.radiolibertad.helpers.RequestPermissionsHelper;
import ar.com.tellevex.radiolibertad.util.TypefaceManager;

import java.util.ArrayList;

public class ContactoActivity extends DrawerActivity {

    /**
     * Web fallbacks, opened only when starting the matching app URI throws.
     */
    private static final String FB_WEB_URI = "https://www.facebook.com/example.station";
    private static final String TW_WEB_URI = "https://twitter.com/examplestation";

    /**
     * App deep links, tried first; startActivity throws when no installed app handles the scheme,
     * and that sends control to the web fallback.
     */
    private static final String FB_APP_URI = "fb://page/100000000000000";
    private static final String TW_APP_URI = "twitter://examplestation";

    /**
     * Used both as the contact lookup key and in the smsto: URI that opens the chat, so the saved
     * contact and the chat target are the same number.
     */
    private static final String WHATSAPP_NUMBER = "+15555550100";
    private static final String PUBLICIDAD_URI = "http://www.station.example/Tarifas/Calculadora";

    private static final String PHONE_URI = "tel:+15555550101";
    private static final String PHONE_MSJ_VOZ_URI = "tel:+15555550102";

    /**
     * Catching any Exception covers ActivityNotFoundException, which is thrown when no app handles
     * the fb: scheme, and then opens the web page.
     */
    private View.OnClickListener onFacebookClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FB_APP_URI));
                startActivity(intent);
            } catch (Exception e) {
                // Open the web page instead
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FB_WEB_URI));
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener onTwitterClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContactoActivity.doTwitter(ContactoActivity.this);
        }
    };

    private View.OnClickListener onProduccionClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The call starts only when the permission check returns true; on false the click does
            // nothing more.
            if (!canUsePhoneCall(ContactoActivity.this)) return;
            // ACTION_CALL places the call directly, without the dialer, which is why the
            // CALL_PHONE check comes first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(PHONE_URI));

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ContactoActivity.this, R.string.contacto_error_llamada, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onMensajeVozClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same check and flow as the production button; only the number dialled differs.
            if (!canUsePhoneCall(ContactoActivity.this)) return;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(PHONE_MSJ_VOZ_URI));

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ContactoActivity.this, R.string.contacto_error_llamada, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onWhatsappClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the drawer layout id, which contactExists hands on to the contacts permission
            // helper as its view.
            doWhatsApp(ContactoActivity.this, R.id.contacto_drawer_layout);
        }
    };

    private View.OnClickListener onPublicidadClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PUBLICIDAD_URI));
            startActivity(intent);
        }
    };

    /**
     * Same app-then-web fallback as the Facebook handler, but static and started from the caller's
     * Context.
     */
    public static void doTwitter(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TW_APP_URI));
            context.startActivity(intent);
        } catch (Exception e) {
            // Open the web page instead
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TW_WEB_URI));
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initializeUi, which finds its six buttons by id in it.
        setContentView(R.layout.activity_contacto);

        initializeDrawer(R.id.contactos_layout, R.id.contacto_drawer_layout, false);

        initializeUi();
    }

    private void initializeUi() {

        Button btFacebook = (Button) findViewById(R.id.contacto_bt_facebook);
        Button btTwitter = (Button) findViewById(R.id.contacto_bt_twitter);
        Button btWhatsapp = (Button) findViewById(R.id.contacto_bt_whatsapp);
        Button btProduccion = (Button) findViewById(R.id.contacto_bt_produccion);
        Button btMensajeVoz = (Button) findViewById(R.id.contacto_bt_mensaje_voz);
        Button btPublicidad = (Button) findViewById(R.id.contacto_bt_publicidad);

        btFacebook.setOnClickListener(onFacebookClickHandler);
        btTwitter.setOnClickListener(onTwitterClickHandler);
        btWhatsapp.setOnClickListener(onWhatsappClickHandler);
        btProduccion.setOnClickListener(onProduccionClickHandler);
        btMensajeVoz.setOnClickListener(onMensajeVozClickHandler);
        btPublicidad.setOnClickListener(onPublicidadClickHandler);

        // One varargs call applies the same typeface to all six buttons.
        TypefaceManager.setTypeface(this, TypefaceManager.Typefaces.NEWS_CYCLE_REGULAR,
                btFacebook, btTwitter, btWhatsapp, btProduccion, btMensajeVoz, btPublicidad);
    }

    /**
     * Returns the helper's result for CALL_PHONE, with the drawer layout as its view; both call
     * buttons depend on it.
     */
    private static boolean canUsePhoneCall(Activity activity) {
        return RequestPermissionsHelper.askUserPermissionFor(R.string.ask_phone_permission,
                activity, activity.findViewById(R.id.contacto_drawer_layout),
                Manifest.permission.CALL_PHONE);
    }

    /**
     * Asks for READ_CONTACTS and WRITE_CONTACTS together, because contactExists reads the contacts
     * and addContact may then write one.
     */
    private static boolean mayRequestContacts(Activity activity, int layoutId) {
        return RequestPermissionsHelper.askUserPermissionFor(R.string.ask_contacts_permission,
                activity, activity.findViewById(layoutId),
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    private static boolean contactExists(Activity activity, String number, int layoutId) {
        /// number is the phone number
        if (!mayRequestContacts(activity, layoutId)) return true;
        // Without contacts access, the check above reports the number as existing, so doWhatsApp
        // skips addContact and goes straight to the chat; a null number counts as absent.
        if (number == null) return false;
        // Uri.encode escapes characters such as the leading + before the number is appended as a
        // path segment of the PhoneLookup filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cur = activity.getContentResolver().query(uri, mPhoneNumberProjection, null, null, null);
        try {
            // Any row at all counts as a match; the projected columns are never read.
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }

    /**
     * Makes sure the station number is saved as a contact before opening the chat. layoutId is the
     * view handed to the contacts permission helper.
     */
    public static void doWhatsApp(Activity activity, int layoutId) {
        if (!contactExists(activity, WHATSAPP_NUMBER, layoutId)) {
            addContact(activity, WHATSAPP_NUMBER, "Example Station FM");
        }
        try {
            // ACTION_SENDTO with an smsto: URI, pinned to the WhatsApp package, opens a chat with
            // that number; createChooser wraps it with an empty title.
            Uri uri = Uri.parse("smsto:" + WHATSAPP_NUMBER);
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            i.setPackage("com.whatsapp");
            activity.startActivity(Intent.createChooser(i, ""));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.contacto_error_whatsapp, Toast.LENGTH_SHORT).show();
        }
    }

    private static void addContact(Context context, String phone, String name)
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Read as 0 before anything is added, this is the index of the raw-contact insert below.
        // Both data rows back-reference it to get the new raw contact's id when the batch runs.
        int rawContactID = operations.size();

        // Adding insert operation to operations list
        // to insert a new raw contact in the table ContactsContract.RawContacts
        operations.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Adding insert operation to operations list
        // to insert display name in the table ContactsContract.Data
        operations.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());

        // Adding insert operation to operations list
        // to insert Mobile Number in the table ContactsContract.Data
        operations.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        // Batch failures are caught and dropped, so doWhatsApp goes on to the chat whether or not
        // the contact was saved.
        try
        {
            // Executing all the insert operations as a single database transaction
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        }
        catch (RemoteException | OperationApplicationException e)
        {
        }
    }
}

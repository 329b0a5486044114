/*
 * Base for notifications that arrive as JSON. factory reads the NotificationType and has Gson
 * build the matching subclass. tryExecute stores the context, then execute saves the notification
 * through NotificacionManager, builds mIntent with setUpIntent and hands control to the subclass's
 * executeSteps, which either posts a system notification or starts the intent at once. mContext
 * and mIntent are transient, so Gson skips them; both must be set before showNotification or
 * performAction run. Notifications can also be parcelled and sorted by date.
 */
package ar.com.tellevex.radiolibertad.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import ar.com.tellevex.radiolibertad.R;
import ar.com.tellevex.radiolibertad.enums.NotificationType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Notificacion implements Parcelable, Comparable<Notificacion> {

    /**
     * The builder and the channel created on Android 8 and later use this same id, so a
     * notification posts to the channel made for it.
     */
    private static final String CHANNEL_ID = "notificaciones";

    @SerializedName("NotificationType")
    private int mNotificationTypeValue;
    @SerializedName("IdNotificable")
    private UUID mIdNotificable;
    @SerializedName("Contenido")
    private String mContenido;
    @SerializedName("Link")
    public String mLink;
    @SerializedName("Fecha")
    public Date mFecha;
    @SerializedName("Leida")
    public boolean mLeida;

    public NotificationType getNotificationType() {
        return NotificationType.from(mNotificationTypeValue);
    }

    public UUID getIdNotificable() {
        return mIdNotificable;
    }

    public String getContenido() {
        return mContenido;
    }

    public String getLink() {
        return mLink;
    }

    public Date getFecha() {
        return mFecha;
    }

    public boolean getLeida() {
        return mLeida;
    }

    public Notificacion() {
    }

    /**
     * Transient, so Gson neither reads nor writes these; they are not parcelled either. tryExecute
     * sets the context and setUpIntent sets the intent.
     */
    protected transient Context mContext;
    protected transient Intent mIntent;

    /**
     * Mirrors writeToParcel field for field: the date travels as epoch milliseconds and the read
     * flag as one byte. The id and date must be non-null when writing, since toString and getTime
     * are called on them.
     */
    protected Notificacion(Parcel in) {
        mNotificationTypeValue = in.readInt();
        mIdNotificable = UUID.fromString(in.readString());
        mContenido = in.readString();
        mLink = in.readString();
        mFecha = new Date(in.readLong());
        mLeida = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNotificationTypeValue);
        dest.writeString(mIdNotificable.toString());
        dest.writeString(mContenido);
        dest.writeString(mLink);
        dest.writeLong(mFecha.getTime());
        dest.writeByte((byte) (mLeida ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the type first with org.json; if that throws, the trace is printed and the type stays
     * General. Gson then parses the whole JSON into the matching subclass, with dates in
     * yyyy-MM-dd'T'HH:mm:ss form. Columnista and PersonaDestacada both map to
     * NotificacionColumnista, and any type outside the switch returns null.
     */
    public static Notificacion factory(String json) {
        NotificationType type = NotificationType.General;
        try {
            JSONObject obj = new JSONObject(json);
            type = NotificationType.from(obj.getInt("NotificationType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        switch (type) {
            case General:
                return gson.fromJson(json, NotificacionGeneral.class);
            case Columnista:
            case PersonaDestacada:
                return gson.fromJson(json, NotificacionColumnista.class);
            case Nota:
                return gson.fromJson(json, NotificacionNota.class);
            case Link:
                return gson.fromJson(json, NotificacionLink.class);
            case Radio:
                return gson.fromJson(json, NotificacionRadio.class);
        }
        return null;
    }

    /**
     * Subclasses override this to add checks before calling execute.
     */
    public void tryExecute(Context context, final boolean showNotification) {
        mContext = context;
        execute(showNotification);
    }

    /**
     * The notification is stored before anything else, and mIntent must exist before executeSteps,
     * because every subclass's executeSteps ends in showNotification or performAction, which read
     * it.
     */
    protected void execute(final boolean showNotification) {
        NotificacionManager manager = new NotificacionManager(mContext);
        manager.addNotificacion(this);
        setUpIntent();
        executeSteps(showNotification);
    }

    protected void setUpIntent() {
        mIntent = new Intent(mContext, getActivity());
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the activity and closes
        // those above it instead of stacking a new copy.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public void performAction() {
        mContext.startActivity(mIntent);
    }

    public void showNotification() {

        // A fixed id means each new notification replaces the one shown before. With request code
        // 0 and FLAG_UPDATE_CURRENT, the PendingIntent is reused and takes the latest intent's
        // extras.
        final int NOTIFICATION_ID = 1;
        final PendingIntent pendingIntent = PendingIntent.getActivity(mContext,0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext, CHANNEL_ID)
                        .setContentTitle(mContext.getString(R.string.notificacionBase_nuevaNotificacion))
                        .setContentText(mContenido)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_mini_logo)
                        .setLargeIcon(icon)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mContenido))
                        .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification shows only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.menu_notificaciones), NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Changes only this object; nothing is saved here.
     */
    public void markAsLeida() {
        this.mLeida = true;
    }

    /**
     * Orders by date with the earliest first; a null date throws.
     */
    @Override
    public int compareTo(Notificacion another) {
        return this.getFecha().compareTo(another.getFecha());
    }

    /**
     * Default for subclasses; NotificacionGeneral overrides it to return false.
     */
    public boolean hasAction() {
        return true;
    }

    protected abstract void executeSteps(boolean showNotification);

    protected abstract Class getActivity();
}

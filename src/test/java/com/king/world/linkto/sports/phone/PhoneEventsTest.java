/*
 * Checks that phone events broadcast the way Android sends them reach a connected KCT watch as
 * frames. setUp installs, binds and connects the watch, registers the Contacts provider under the
 * contacts authority, empties the receiver's static contact map, enables the notification listener
 * and grants READ_PHONE_STATE. Each test notes how many frames the watch holds, sends a broadcast,
 * polls with KctRun.until and then reads only the newer frames. notes decodes frames whose second
 * byte is 0x30, while count tallies all frames by that byte. tearDown uninstalls the watch and
 * nulls the contact map.
 */
package com.king.world.linkto.sports.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalrarel.app.notification.NotificationReceiver1818;
import com.king.world.linkto.sports.receiver.CallPhoneReceiver;
import com.king.world.linkto.sports.watch.kct.KctRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.watch.KctWatch;

/** Phone events to a connected KCT watch, sent as Android sends them: D01 calls, D02 SMS, D04 clock changes. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {

    /** The phone's contacts: one person, her number saved with spaces, after a row with no number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c;
            // A number lookup arrives as a URI under PhoneLookup.CONTENT_FILTER_URI with the
            // number as its last path segment; only the exact digits 5551230001 get a row, and any
            // other number gets an empty cursor.
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
                // Columns follow the caller's projection, and the row below has two values, so the
                // projection must name exactly two columns or addRow throws.
                c = new MatrixCursor(projection);
                if ("5551230001".equals(uri.getLastPathSegment())) {
                    c.addRow(new Object[]{1, "Ann Lee"});
                }
            } else {
                // Every other URI is treated as the phone list and gets these two columns whatever
                // the projection asks for.
                c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
                // The null number comes first, so a reader of the list meets a row without a
                // number before the real one.
                c.addRow(new Object[]{null, "No Number"});
                // Stored with spaces, so it equals the broadcast's 5551230001 only after the
                // spaces are removed.
                c.addRow(new Object[]{"555 123 0001", "Ann Lee"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes do nothing here: insert returns null, while delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private KctWatch watch;

    @Before
    public void setUp() {
        watch = KctRun.install("KW03");
        KctRun.bound(watch, "14");
        KctRun.connectedMain(watch);
        // From here on, content-resolver queries under ContactsContract.AUTHORITY reach Contacts
        // instead of an empty contacts store.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // the app's contact map as its start-up left it before the contacts could be read
        CallPhoneReceiver.phone_name = new java.util.HashMap<>();
        // C13: the user gave the app notification access
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationReceiver1818.class).flattenToString());
        // Granted so that any check for READ_PHONE_STATE in the receivers passes.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        KctRun.uninstall();
        // Nulled so the map set in setUp does not carry into other tests.
        CallPhoneReceiver.phone_name = null;
    }

    /** The notifications the watch got from the n-th frame on, as "type:text", in order of arrival. */
    private List<String> notes(int from) {
        List<String> notes = new ArrayList<>();
        // Frames are copied before subList because the receiver sends from other threads, and the
        // live list could grow while the loop reads it.
        List<byte[]> received = new ArrayList<>(watch.received);
        for (byte[] f : received.subList(from, received.size())) {
            if ((f[1] & 0xFF) == 0x30) {
                // f[2] is printed as a signed byte and the rest is decoded as UTF-8; for example,
                // the bytes x, 0x30, 15, 'H', 'i' give "15:Hi".
                notes.add(f[2] + ":" + new String(f, 3, f.length - 3, StandardCharsets.UTF_8));
            }
        }
        return notes;
    }

    /**
     * Counts over every frame since setUp, not from an offset, so callers compare a count taken
     * before a broadcast with one taken after.
     */
    private int count(int key) {
        int n = 0;
        for (byte[] f : watch.received) {
            n += (f[1] & 0xFF) == key ? 1 : 0;
        }
        return n;
    }

    /** The telephony state changes and Android broadcasts it with the caller's number. */
    private List<String> call(int state, String extra, int notes) {
        int from = watch.received.size();
        // The shadow call state is set before the broadcast, so code that asks TelephonyManager
        // agrees with the broadcast's extras.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(state, "5551230001");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551230001"));
        // Polls for up to 2000 ms until exactly the expected number of notifications has arrived
        // since from; the caller's assertion then checks their text.
        KctRun.until(2000, () -> notes(from).size() == notes);
        List<String> got = notes(from);
        Collections.sort(got); // the receiver sends each on its own thread
        return got;
    }

    @Test
    public void d01_callsReachTheWatchWithTheCallersName() {
        // a missed call
        assertEquals(Arrays.asList("0:Ann Lee"), call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, 1));
        // After sorting, "0:..." comes before "15:..." because '0' sorts before '1', which fixes
        // the expected order.
        assertEquals(Arrays.asList("0:Missed call: Ann Lee", "15:Missed call: Ann Lee"),
                call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, 2));
        // an answered call, then hung up
        assertEquals(Arrays.asList("0:Ann Lee"), call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, 1));
        assertEquals(Arrays.asList("16:Ann Lee"), call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, 1));
        assertEquals(Arrays.asList("15:Incoming call: Ann Lee"), call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, 1));
    }

    @Test
    public void d02_anSmsReachesTheWatch() {
        int from = watch.received.size();
        // SMS_RECEIVED carries a pdus array with one PDU and the format 3gpp, as the platform's
        // SMS parser expects.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("+445551230001", "Lunch at one?")}).putExtra("format", "3gpp"));
        KctRun.until(2000, () -> !notes(from).isEmpty());
        // The sender had a 44 country prefix, yet the text must carry the contact's name rather
        // than the raw number.
        assertEquals(Arrays.asList("1:From Ann Lee: Lunch at one?"), notes(from));
    }

    /** An SMS-DELIVER PDU as the radio hands it over: international sender, UCS-2 text. */
    private static byte[] pdu(String sender, String text) {
        // The '+' is dropped; the address-length byte counts digits, not bytes, so the 12 digits
        // give 12.
        String digits = sender.substring(1);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0); // no service centre
        b.write(0x04); // SMS-DELIVER
        b.write(digits.length());
        // Type-of-address byte for an international number.
        b.write(0x91);
        // Digits are packed two per byte with the first digit in the low nibble: "44" gives 0x44
        // and "12" gives 0x21, and an odd last digit such as 7 is padded to 0xF7.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            b.write(high << 4 | (digits.charAt(i) - '0'));
        }
        b.write(0); // protocol
        b.write(0x08); // UCS-2
        b.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}, 0, 7); // sent 2026-12-17 12:00:00
        // With UCS-2 the length byte counts octets: "Lunch at one?" has 13 characters and so 26
        // bytes, and write(int) keeps only the low 8 bits, so a body must stay within 255 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        b.write(body.length);
        b.write(body, 0, body.length);
        return b.toByteArray();
    }

    @Test
    public void d04_clockChangesResetTheWatchClock() {
        // Each of the three clock actions is checked on its own.
        for (String action : new String[]{Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED}) {
            // Both counts are taken fresh before each broadcast.
            int times = count(0x20), systems = count(0x28);
            app.sendBroadcast(new Intent(action));
            // Each broadcast must add exactly one frame keyed 0x20 and one keyed 0x28.
            KctRun.until(2000, () -> count(0x20) == times + 1 && count(0x28) == systems + 1);
        }
    }
}

/*
 * Turns reply packets from a Bluetooth device into model objects and hands each one to the
 * onResult hook. onWrite switches on the order code and reads fields from fixed byte positions,
 * with payload fields starting at index 4. It converts them with ByteConverter, builds the
 * matching model and passes it on. Several orders also report day indexes or end-of-data markers
 * to the shared SyncState singleton. While a sync is running, order 0x08 replies go on to
 * parseSyncData, which stores per-type start, end and range values in SyncState between its
 * prepare and apply steps. Any exception during parsing is reported as onResult(0xFF, null), and
 * in debug mode the packet and stack trace are written to a file.
 */
package com.melsavia.android_melsavia_ble.connection;

import android.content.Context;

import com.melsavia.android_melsavia_ble.constants.debug.DebugConfig;
import com.melsavia.android_melsavia_ble.model.Alarm;
import com.melsavia.android_melsavia_ble.model.BandTime;
import com.melsavia.android_melsavia_ble.model.BaseModel;
import com.melsavia.android_melsavia_ble.model.CurrData0x29;
import com.melsavia.android_melsavia_ble.model.CustomDevSettings;
import com.melsavia.android_melsavia_ble.model.DeviceSetting;
import com.melsavia.android_melsavia_ble.model.FmDeviceInfo;
import com.melsavia.android_melsavia_ble.model.HeartRateData;
import com.melsavia.android_melsavia_ble.model.HeartRateDetail;
import com.melsavia.android_melsavia_ble.model.HeartRateParams;
import com.melsavia.android_melsavia_ble.model.KeyModel;
import com.melsavia.android_melsavia_ble.model.PowerKey;
import com.melsavia.android_melsavia_ble.model.QuietModeInfo;
import com.melsavia.android_melsavia_ble.model.ScheduleResult;
import com.melsavia.android_melsavia_ble.model.SedentaryInfo;
import com.melsavia.android_melsavia_ble.model.SleepData;
import com.melsavia.android_melsavia_ble.model.SportData;
import com.melsavia.android_melsavia_ble.model.SportGoal;
import com.melsavia.android_melsavia_ble.model.SportType;
import com.melsavia.android_melsavia_ble.model.StoredDataInfoTotal;
import com.melsavia.android_melsavia_ble.model.UserInfo2;
import com.melsavia.android_melsavia_ble.util.ByteConverter;
import com.melsavia.android_melsavia_ble.util.ByteUtil;
import com.melsavia.android_melsavia_ble.util.Logger;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 蓝牙回复消息解析类
 * 可以继承修改
 */

public class ResponseParser extends BleMessageHandler{

    /**
     * Tag and file names passed to Logger.writeToFile. errorLogFile2 receives packets that failed
     * to parse, and bleLogFile2 receives the sync-range trace from parseSyncData.
     */
    private final String logTag = "Brightband/";
    private final String errorLogFile2 = "error.txt";
    private final String writeLogFile2 = "write.txt";
    private final String notifyLogFile2 = "notify.txt";
    private final String bleLogFile2 = "ble.txt";

    /**
     * Passed to the fromBytes and parseData factories of the sleep, sport, heart-rate detail,
     * sport type and current-data models.
     */
    private Context context;

    /**
     * Created lazily by getInstance and returned by every later call.
     */
    private static ResponseParser instance;

    /**
     * Registers this object as the BleManager listener, so calling the constructor directly also
     * routes callbacks to the new object.
     */
    public ResponseParser(Context context) {

        this.context = context;
        BleManager.getInstance(context).setListener(this);
    }

    /**
     * Only the first call creates the instance. Later calls return that same instance and ignore
     * their context argument.
     */
    public static ResponseParser getInstance(Context context){

        if(instance == null){
            instance = new ResponseParser(context);
        }
        return instance;
    }

    /**
     * Receives each parsed model together with its order code. It is empty in this class, so
     * results go nowhere unless a subclass overrides it. The pair (0xFF, null) arrives both for an
     * 0xFF reply and for any packet that failed to parse.
     */
    public void onResult(int type, BaseModel data) {

    }

    /**
     * Receives payloads passed through without parsing. Only the 0x00 branch calls it, and only
     * when the packet's first byte is 0x25.
     */
    public void onRawData(int type, byte[] data) {

    }

    /**
     * Adds no handling of its own; status changes go straight to BleMessageHandler.
     */
    @Override
    public void onStatus(int status) {
        super.onStatus(status);
    }

    /**
     * Entry point for every reply: order selects the layout and data is the whole packet. Every
     * handled case calls onResult once, except the 0x00 passthrough, which calls onRawData and
     * returns instead. Orders with no case are ignored without a callback.
     */
    @Override
    public void onWrite(int order, byte[] data) {

        try {

            switch (order){

                case 0x19:

                    // Stays null when the length matches none of the branches below, for example
                    // 17 bytes or more than 20. That null is what reaches onResult.
                    DeviceSetting deviceSettings = null;
                    // Each longer layout repeats the fields of the shorter one and appends more.
                    // 15 bytes add quiet-time start and stop plus the hand byte, 16 add the
                    // temperature switch, 18 add the heart alarm switch and value, 19 add a
                    // country code, and 20 add an ANCS byte. Byte 9 is skipped in every layout.
                    if(data.length < 15) {
                        // Arrays.copyOfRange zero-fills a slice that starts exactly at the end of
                        // the packet and throws when the start lies beyond it. An 11-byte packet
                        // therefore gets a zero-filled longSit slice, while a 10-byte packet
                        // throws at slice 11..12 and ends in the catch block.
                        int hour	 = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                        int min		 = ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6));
                        int camera	 = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7));
                        int findPhone= ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8));
                        int lang	 = ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9));
                        int metric   = ByteConverter.toInt(Arrays.copyOfRange(data, 10, 11));
                        int longSit  = ByteConverter.toInt(Arrays.copyOfRange(data, 11, 12));

                        deviceSettings = new DeviceSetting(
                                hour,
                                min,
                                camera,
                                findPhone,
                                lang,
                                metric,
                                longSit);
                    }else if(data.length == 15){
                        int hour	 = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                        int min		 = ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6));
                        int camera	 = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7));
                        int findPhone= ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8));
                        int lang	 = ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9));
                        int metric   = ByteConverter.toInt(Arrays.copyOfRange(data, 10, 11));
                        int longSit  = ByteConverter.toInt(Arrays.copyOfRange(data, 11, 12));
                        int noDisturbStart  = ByteConverter.toInt(Arrays.copyOfRange(data, 12, 13));
                        int noDisturbStop  = ByteConverter.toInt(Arrays.copyOfRange(data, 13, 14));
                        int preferHand  = ByteConverter.toInt(Arrays.copyOfRange(data, 14, 15));

                        deviceSettings = new DeviceSetting(
                                hour,
                                min,
                                camera,
                                findPhone,
                                lang,
                                metric,
                                longSit,
                                noDisturbStart,
                                noDisturbStop,
                                preferHand
                        );

                    }else if(data.length == 16){
                        int hour	 = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                        int min		 = ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6));
                        int camera	 = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7));
                        int findPhone= ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8));
                        int lang	 = ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9));
                        int metric   = ByteConverter.toInt(Arrays.copyOfRange(data, 10, 11));
                        int longSit  = ByteConverter.toInt(Arrays.copyOfRange(data, 11, 12));
                        int noDisturbStart  = ByteConverter.toInt(Arrays.copyOfRange(data, 12, 13));
                        int noDisturbStop  = ByteConverter.toInt(Arrays.copyOfRange(data, 13, 14));
                        int preferHand  = ByteConverter.toInt(Arrays.copyOfRange(data, 14, 15));
                        int temperatureDetailSwitch  = ByteConverter.toInt(Arrays.copyOfRange(data, 15, 16));
                        deviceSettings = new DeviceSetting(
                                hour,
                                min,
                                camera,
                                findPhone,
                                lang,
                                metric,
                                longSit,
                                noDisturbStart,
                                noDisturbStop,
                                preferHand,
                                temperatureDetailSwitch
                        );

                    }else if(data.length == 18) {
                        int hour	 = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                        int min		 = ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6));
                        int camera	 = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7));
                        int findPhone= ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8));
                        int lang	 = ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9));
                        int metric   = ByteConverter.toInt(Arrays.copyOfRange(data, 10, 11));
                        int longSit  = ByteConverter.toInt(Arrays.copyOfRange(data, 11, 12));
                        int noDisturbStart  = ByteConverter.toInt(Arrays.copyOfRange(data, 12, 13));
                        int noDisturbStop  = ByteConverter.toInt(Arrays.copyOfRange(data, 13, 14));
                        int preferHand  = ByteConverter.toInt(Arrays.copyOfRange(data, 14, 15));
                        int temperatureDetailSwitch  = ByteConverter.toInt(Arrays.copyOfRange(data, 15, 16));
                        int heartAlarmSwitch  = ByteConverter.toInt(Arrays.copyOfRange(data, 16, 17));
                        int heartAlarmValue  = ByteConverter.toInt(Arrays.copyOfRange(data, 17, 18));

                        deviceSettings = new DeviceSetting(
                                hour,
                                min,
                                camera,
                                findPhone,
                                lang,
                                metric,
                                longSit,
                                noDisturbStart,
                                noDisturbStop,
                                preferHand,
                                temperatureDetailSwitch,
                                heartAlarmSwitch,
                                heartAlarmValue
                        );

                    }else if(data.length == 19){

                        int hour	 = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                        int min		 = ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6));
                        int camera	 = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7));
                        int findPhone= ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8));
                        int lang	 = ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9));
                        int metric   = ByteConverter.toInt(Arrays.copyOfRange(data, 10, 11));
                        int longSit  = ByteConverter.toInt(Arrays.copyOfRange(data, 11, 12));
                        int noDisturbStart  = ByteConverter.toInt(Arrays.copyOfRange(data, 12, 13));
                        int noDisturbStop  = ByteConverter.toInt(Arrays.copyOfRange(data, 13, 14));
                        int preferHand  = ByteConverter.toInt(Arrays.copyOfRange(data, 14, 15));
                        int temperatureDetailSwitch  = ByteConverter.toInt(Arrays.copyOfRange(data, 15, 16));
                        int heartAlarmSwitch  = ByteConverter.toInt(Arrays.copyOfRange(data, 16, 17));
                        int heartAlarmValue  = ByteConverter.toInt(Arrays.copyOfRange(data, 17, 18));
                        int countryCode  = ByteConverter.toInt(Arrays.copyOfRange(data, 18, 19));

                        deviceSettings = new DeviceSetting(
                                hour,
                                min,
                                camera,
                                findPhone,
                                lang,
                                metric,
                                longSit,
                                noDisturbStart,
                                noDisturbStop,
                                preferHand,
                                temperatureDetailSwitch,
                                heartAlarmSwitch,
                                heartAlarmValue,
                                countryCode
                        );
                    }else if(data.length == 20){

                        int hour	 = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                        int min		 = ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6));
                        int camera	 = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7));
                        int findPhone= ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8));
                        int lang	 = ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9));
                        int metric   = ByteConverter.toInt(Arrays.copyOfRange(data, 10, 11));
                        int longSit  = ByteConverter.toInt(Arrays.copyOfRange(data, 11, 12));
                        int noDisturbStart  = ByteConverter.toInt(Arrays.copyOfRange(data, 12, 13));
                        int noDisturbStop  = ByteConverter.toInt(Arrays.copyOfRange(data, 13, 14));
                        int preferHand  = ByteConverter.toInt(Arrays.copyOfRange(data, 14, 15));
                        int temperatureDetailSwitch  = ByteConverter.toInt(Arrays.copyOfRange(data, 15, 16));
                        int heartAlarmSwitch  = ByteConverter.toInt(Arrays.copyOfRange(data, 16, 17));
                        int heartAlarmValue  = ByteConverter.toInt(Arrays.copyOfRange(data, 17, 18));
                        int countryCode  = ByteConverter.toInt(Arrays.copyOfRange(data, 18, 19));
                        int ancsCode  = ByteConverter.toInt(Arrays.copyOfRange(data, 19, 20));

                        // Widest layout: fifteen single-byte values taken from indexes 4 through
                        // 19, with index 9 left out.
                        deviceSettings = new DeviceSetting(
                                hour,
                                min,
                                camera,
                                findPhone,
                                lang,
                                metric,
                                longSit,
                                noDisturbStart,
                                noDisturbStop,
                                preferHand,
                                temperatureDetailSwitch,
                                heartAlarmSwitch,
                                heartAlarmValue,
                                countryCode,
                                ancsCode
                        );
                    }

                    // Runs for every length, including the null result from unmatched lengths.
                    onResult(order, deviceSettings);
                    break;

                case 0x17:

                    SedentaryInfo sedentaryInfo = new SedentaryInfo();
                    // Reads SedentaryInfo.defaultCount entries of 6 bytes each. Entry i starts at
                    // index 4+6i, so entry 1 covers bytes 10..15.
                    for (int i = 0; i<SedentaryInfo.defaultCount; i++) {

                        // SedentaryEntry is an inner class, so each entry is created through the
                        // sedentaryInfo object that will hold it.
                        SedentaryInfo.SedentaryEntry entry = sedentaryInfo.new SedentaryEntry();
                        entry.setRepeat(ByteConverter.toInt(Arrays.copyOfRange(data, 4 + 6*i, 5 + 6*i)));
                        entry.setStartHour(ByteConverter.toInt(Arrays.copyOfRange(data, 5 + 6*i, 6 + 6*i)));
                        entry.setEndHour(ByteConverter.toInt(Arrays.copyOfRange(data, 6 + 6*i, 7 + 6*i)));
                        // The duration is stored in units of 5, so a raw value of 6 becomes 30.
                        entry.setDuration(ByteConverter.toInt(Arrays.copyOfRange(data, 7 + 6*i, 8 + 6*i)) * 5);
                        // Threshold is the only two-byte field in an entry. It occupies bytes 8+6i
                        // and 9+6i, which ByteConverter.toInt combines.
                        entry.setThreshold(ByteConverter.toInt(Arrays.copyOfRange(data, 8 + 6*i, 10 + 6*i)));
                        sedentaryInfo.getEntries().add(entry);

                    }

                    onResult(order, sedentaryInfo);
                    break;

                case 0x15:

                    Alarm alarm = new Alarm();
                    // data[3] selects the layout. Any value other than 4 means the id is at byte
                    // 4, which shifts type, repeat, hour and minute one byte later than in the
                    // 4-byte layout.
                    if (data[3] != 0x04){
                        alarm.setId(ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5)));
                        alarm.setType(ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6)));
                        alarm.setRepeat(ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7)));
                        alarm.setHour(ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8)));
                        alarm.setMinute(ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9)));
                    }else if (data[3] == 0x04) {
                        // a 4-byte payload carries no alarm id
                        alarm.setId(0);
                        alarm.setType(ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5)));
                        alarm.setRepeat(ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6)));
                        alarm.setHour(ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7)));
                        alarm.setMinute(ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8)));
                    }
                    onResult(order, alarm);
                    break;

                case 0x1D:

                    // The single result byte at index 4 is stored unchanged in the ScheduleResult.
                    int isSuccess = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                    ScheduleResult scheduleResult = new ScheduleResult();
                    scheduleResult.setResult(isSuccess);
                    onResult(order, scheduleResult);
                    break;

                case 0x1E:

                    // Id, state and hour come from bytes 4, 5 and 6 and feed the three-argument
                    // constructor.
                    int id = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                    int state = ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6));
                    int hourx = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7));
                    ScheduleResult scheduleResult1 = new ScheduleResult(id, state, hourx);
                    onResult(order, scheduleResult1);
                    break;

                case 0x00:

                    // A leading 0x25 byte marks a packet to be passed through raw. Everything from
                    // index 5 goes to onRawData, and the return skips both the device-info parsing
                    // and onResult.
                    if (data[0] == (byte)0x25) {
                        onRawData(order, Arrays.copyOfRange(data, 5, data.length));
                        return;
                    }
                    FmDeviceInfo info = new FmDeviceInfo();
                    // The model text comes from bytes 6..9, converted by ByteUtil.toText.
                    info.setModel(ByteUtil.toText(Arrays.copyOfRange(data, 6, 10)));

                    // Java bytes are signed, so data[10] and data[11] enter this sum as values
                    // from -128 to 127. With 1 and 2 the mode is 1*255 + 2 = 257.
                    int oadType = data[10] * 0xFF;
                    int oadSeq = data[11];
                    info.setOadMode(oadType + oadSeq);

                    info.setSwVersion(data[12] + "." + data[13] + "."+ data[14]+ "."+ data[15]);
                    info.setIntSwVersion(ByteConverter.toIntValue(Arrays.copyOfRange(data, 12, 16)));
                    // The six bytes 16..21 are formatted into the address by
                    // ByteConverter.toAddress.
                    info.setBleAddr(ByteConverter.toAddress(Arrays.copyOfRange(data, 16, 22)));

                    onResult(order, info);
                    break;

                case 0x01:

                    // The key type is the single byte at index 4.
                    int keyType = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                    onResult(order, new KeyModel(keyType));
                    break;

                case 0x21:

                    UserInfo2 userInfo = new UserInfo2();
                    // Height, weight, gender and age are one byte each at indexes 4..7. Target is
                    // a two-byte value at 8..9.
                    userInfo.setHeight(ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5)));
                    userInfo.setWeight(ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6)));
                    userInfo.setGender(ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7)));
                    userInfo.setAge(ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8)));
                    userInfo.setTarget(ByteConverter.toInt(Arrays.copyOfRange(data, 8, 10)));
                    onResult(order, userInfo);
                    break;

                case 0x28:

                    // Bytes 6..8 hold the year minus 2000 and a zero-based month and day. Raw
                    // values 24, 2, 9 give 2024-03-10.
                    int year = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7)) + 2000;
                    int month = ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8)) + 1;
                    int day = ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9)) + 1;

                    // The day index is the two-byte value at 4..5. The flag passed to SyncState
                    // subtracts the offsets again, so raw bytes 0xFF, 0xFF, 0xFF (decoded as 2255,
                    // 256, 256) make it true.
                    int dayIndex = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 6));
                    SyncState.getInstance().onSportDay(dayIndex, (year - 2000) == 0xFF && (month - 1) == 0xFF && (day - 1) == 0xFF);

                    // Byte 9 picks the record kind. Zero sends the whole packet to
                    // SleepData.fromBytes, and any other value sends it to SportData.fromBytes.
                    if ((data[9] & 0xFF) == 0) {
                        onResult(order, SleepData.fromBytes(data, context));
                    } else {

                        int y = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7)) + 2000;
                        int m = ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8)) + 1;
                        int d = ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9)) + 1;
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.set(y, m - 1, d);
                        calendar1.get(Calendar.DAY_OF_WEEK);

                        onResult(order, SportData.fromBytes(data, context, 10000));
                    }
                    break;

                case 0x50:

                    // Mode, minimum rate, maximum rate and interval are single bytes at 4..7.
                    // Duration is a two-byte value at 8..9, read with toIntValue.
                    HeartRateParams hp = new HeartRateParams();
                    hp.setMode(ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5)));
                    hp.setMinRate(ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6)));
                    hp.setMaxRate(ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7)));
                    hp.setInterval(ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8)));
                    hp.setDuration(ByteConverter.toIntValue(Arrays.copyOfRange(data, 8, 10)));
                    onResult(order, hp);
                    break;

                case 0x51:
                    // fromBytes decodes the packet first. The date and index are then set on the
                    // result here from bytes 4..8 of the same packet.
                    HeartRateDetail hrd = HeartRateDetail.fromBytes(data, context);
                    Logger.info("心率数据"+hrd.toString());

                    int yy = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7)) + 2000;
                    int mm = ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8)) + 1;
                    int dd = ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9)) + 1;

                    int dayIndexTemp = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 6));
                    // Uses the same all-0xFF test as order 0x28, but reports the result as a
                    // heart-rate detail day.
                    SyncState.getInstance().onHeartRateDetailDay(dayIndexTemp, (yy-2000) == 0xFF && (mm-1) == 0xFF && (dd-1) == 0xFF);

                    hrd.setYear(yy);
                    hrd.setMonth(mm);
                    hrd.setDay(dd);

                    hrd.setIndex(ByteConverter.toInt(Arrays.copyOfRange(data, 4, 6)));

                    Calendar cal = Calendar.getInstance();
                    cal.set(yy, mm - 1, dd);
                    cal.get(Calendar.WEEK_OF_YEAR);

                    // When all three date bytes are 0xFF, the stored year, month and day become
                    // 0xFF in place of the offset values 2255, 256 and 256 set just above.
                    if((yy-2000) == 0xFF && (mm-1) == 0xFF && (dd-1) == 0xFF){
                        hrd.setYear(0xFF);
                        hrd.setMonth(0xFF);
                        hrd.setDay(0xFF);
                    }

                    onResult(order, hrd);
                    break;

                case 0x53:

                    HeartRateData hr = new HeartRateData();

                    // These reads run before the length check. Because of how Arrays.copyOfRange
                    // treats slices past the end, only a 9-byte packet reaches the check and gets
                    // a null hr. Packets shorter than 9 bytes throw into the catch block.
                    int y1 = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7)) + 2000;
                    int m1 = ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8)) + 1;
                    int d1 = ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9)) + 1;
                    int offset = ByteConverter.toInt(Arrays.copyOfRange(data, 9, 10));

                    if(data.length < 6 || data.length < 10){
                        hr = null;
                        Logger.info("53datas.length" + data.length);
                    }else {
                        // The index is the two-byte value at 4..5, the same bytes that are later
                        // reported to SyncState.
                        hr.setIndex(ByteConverter.toInt(Arrays.copyOfRange(data, 4, 6)));

                        Calendar c = Calendar.getInstance();
                        c.set(y1, m1 - 1, d1);
                        int dw1 = c.get(Calendar.WEEK_OF_YEAR);
                        // Same all-0xFF test as the other dated orders. The stored date then
                        // becomes 0xFF for all three parts.
                        if((y1-2000) == 0xFF && (m1-1) == 0xFF && (d1-1) == 0xFF){
                            hr.setYear(0xFF);
                            hr.setMonth(0xFF);
                            hr.setDay(0xFF);
                        }else{
                            hr.setYear(y1);
                            hr.setMonth(m1);
                            hr.setDay(d1);
                        }

                        hr.setWeek(dw1);
                        hr.setId(offset);
                        hr.setFlag(0);
                        // Replaces the id set from offset two lines earlier. For 2024-03-05 with
                        // offset 2, the first three terms give 6072 + 125 + 2 = 6199, and then the
                        // month read back from hr is added.
                        hr.setId(y1 * m1 + d1 * 25 + offset + hr.getMonth());

                        // Reads 60 single-byte values from bytes 10..69. A packet of 70 or more
                        // bytes fills all of them, a 69-byte packet gets a zero-filled last value,
                        // and packets of 10 to 68 bytes throw into the catch block.
                        Integer[] values = new Integer[60];
                        for (int i = 0; i < 60; i++) {
                            values[i] = ByteConverter.toInt(Arrays.copyOfRange(data, 10 + i, 11 + i));
                        }
                        hr.setDetailData(values);
                    }

                    // Runs after the if/else, so SyncState hears about the day even when hr is
                    // null.
                    int dayIndexTemp2 = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 6));
                    SyncState.getInstance().onHeartRateDataDay(dayIndexTemp2, (y1-2000) == 0xFF && (m1-1) == 0xFF && (d1-1) == 0xFF);
                    onResult(order, hr);
                    break;

                case 0x1C:
                    // SportGoal.parse decodes the whole packet itself.
                    onResult(order, new SportGoal().parse(data));

                    break;
                case 0x06:
                    QuietModeInfo quitMod = null;
                    // The condition reduces to at least 8 bytes. For an exactly 8-byte packet, the
                    // end-minute slice 8..9 is zero-filled. Shorter packets only log their length,
                    // and null reaches onResult.
                    if(4 <= data.length && 8 <= data.length){
                        quitMod = new QuietModeInfo();
                        quitMod.setOpened(ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5)));
                        quitMod.setStartHour(ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6)));
                        quitMod.setStartMin(ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7)));
                        quitMod.setEndHour(ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8)));
                        quitMod.setEndMin(ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9)));
                    }else {
                        Logger.info("06数据：" + data.length);
                    }
                    onResult(order, quitMod);

                    break;
                case 0x1A:
                    // SportType.fromBytes decodes the whole packet with the context.
                    onResult(order,SportType.fromBytes(data,context));

                    break;
                case 0x08:
                    // The summary is always delivered first. The range entries are parsed only
                    // while SyncState reports a sync in progress.
                    onResult(order, new StoredDataInfoTotal().parse(data));
                    if (SyncState.getInstance().isSyncing()) {
                        parseSyncData(data);
                    }
                    break;
                case 0x40:

                    // The power key type is the single byte at index 4.
                    int powerKeyType = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                    PowerKey powerKey = new PowerKey(powerKeyType);
                    onResult(order, powerKey);

                    break;
                case 0x11:

                    BandTime bandTime = new BandTime();
                    // Uses the same date offsets as the other orders, but at bytes 4..6. Hour,
                    // minute and second are raw bytes 7..9, so raw 24, 0, 0, 13, 5, 9 gives
                    // 2024-01-01 13:05:09.
                    bandTime.setYear(ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5)) + 2000);
                    bandTime.setMonth(ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6)) + 1);
                    bandTime.setDay(ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7)) + 1);
                    bandTime.setHour(ByteConverter.toInt(Arrays.copyOfRange(data, 7, 8)));
                    bandTime.setMinute(ByteConverter.toInt(Arrays.copyOfRange(data, 8, 9)));
                    bandTime.setSecond(ByteConverter.toInt(Arrays.copyOfRange(data, 9, 10)));
                    onResult(order, bandTime);

                    break;

                case 0x4F:

                    CustomDevSettings customDevSettings = new CustomDevSettings();
                    // onResult receives the value returned by parseSettings, not the newly
                    // constructed object.
                    onResult(order, customDevSettings.parseSettings(data));
                    break;

                case 0x29:

                    // Called for every 0x29 reply before any other check, so SyncState records the
                    // reply even outside the data-info phase.
                    SyncState.getInstance().onCurrentDataReceived();
                    if (SyncState.getInstance().isSyncDataInfo()) {
                        // Record count, start date and end date are single bytes at 4, 5 and 6.
                        // When all three are 0xFF, the sync state is set to 2 after
                        // updateCurrentDataInfo has run.
                        int recordCount = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
                        int startDate = ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6));
                        int endDate = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7));
                        SyncState.getInstance().updateCurrentDataInfo();
                        if (recordCount == 0xFF && startDate == 0xFF && endDate == 0xFF) {
                            SyncState.getInstance().setSyncState(2);
                        }
                    }
                    // Parsed and delivered whether or not a sync is in progress.
                    CurrData0x29 currData0x29 = CurrData0x29.parseData(data,context);
                    onResult(order, currData0x29);
                    break;

                case 0xFF:
                    // Sends the same (0xFF, null) pair that the catch block sends on failure.
                    onResult(order, null);
                    break;

                default:
                    break;
            }
        }catch (Exception e){

            // Any exception, such as a slice that starts past the end of data, is reported through
            // this call instead of propagating out of the parsing code.
            onResult(0xFF, null);
            if(DebugConfig.enabled){
                // The inner try keeps a failure while writing the log from leaving the handler;
                // such a failure is only printed.
                try {
                    // Logs the packet length, a hex dump and the thread name, then one line for
                    // each stack frame.
                    Logger.writeToFile("---" + data.length + "---" + ByteUtil.toHexString(data) + "    Thread:"+Thread.currentThread().getName(), errorLogFile2,logTag);
                    for(StackTraceElement s : e.getStackTrace()){
                        Logger.writeToFile(s.toString(), errorLogFile2,logTag);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the per-type range entries of an 0x08 packet into SyncState. onWrite calls it only
     * after delivering the summary and only while SyncState reports a sync.
     */
    private void parseSyncData(byte[] data) {

        // A packet shorter than the 4-byte header is logged in debug mode and skipped without
        // touching SyncState.
        if (data.length < 4) {
            if(DebugConfig.enabled){
                Logger.writeToFile("08数据异常, 不再往下解析", bleLogFile2,logTag);
            }
            return;
        }
        if (SyncState.getInstance().isSyncDataInfo()) {
            // each 7-byte entry after the header: type, range (2 bytes), start (2 bytes), end (2 bytes)
            int length = data.length;
            int itemCount = 0;

            // Integer division drops a trailing partial entry. A length of 25 gives 3 entries,
            // while 24 gives 2 and ignores the last 6 bytes. A length of 4 gives no entries, but
            // the prepare, apply, check and finish calls still run.
            itemCount = (length - 4) / 7;
            int i = 0;

            // Called before any range setter. The three calls after the loop run only after every
            // entry has been stored.
            SyncState.getInstance().prepareSyncInfo();

            for (i = 0; i < itemCount; i++) {
                // Entry i covers bytes 7i+4 through 7i+10, so entry 0 is bytes 4..10 and entry 1
                // is bytes 11..17.
                byte[] itemBytes = Arrays.copyOfRange(data, (7*i+4), (7*(i+1)+4));

                int unitCount = ByteConverter.toInt(Arrays.copyOfRange(itemBytes, 1, 3));
                int startTime = ByteConverter.toInt(Arrays.copyOfRange(itemBytes, 3, 5));
                int endTime = ByteConverter.toInt(Arrays.copyOfRange(itemBytes, 5, 7));
                // The type byte is masked to 0..255 before matching. The types 0x28, 0x51 and 0x53
                // match the order codes of the sport/sleep, heart-rate detail and heart-rate data
                // replies handled in onWrite. Any other type only reaches the debug log below.
                switch (itemBytes[0] & 0xFF) {
                    case 0x28: {
                        SyncState.getInstance().setSportStart(startTime);
                        SyncState.getInstance().setSportRange(unitCount);
                        SyncState.getInstance().setSportEnd(endTime);
                        if(DebugConfig.enabled){
                            Logger.writeToFile("0x28-->start:" + startTime + "  end:" + endTime
                                    + "  range:" + unitCount, bleLogFile2,logTag);
                        }
                        break;
                    }

                    case 0x51: {
                        SyncState.getInstance().setHeartRateDetailStart(startTime);
                        SyncState.getInstance().setHeartRateDetailRange(unitCount);
                        SyncState.getInstance().setHeartRateDetailEnd(endTime);
                        if(DebugConfig.enabled){
                            Logger.writeToFile("0x51-->start:" + startTime + "  end:" + endTime
                                    + "  range:" + unitCount, bleLogFile2,logTag);
                        }
                        break;
                    }

                    case 0x53: {
                        SyncState.getInstance().setHeartRateDataStart(startTime);
                        SyncState.getInstance().setHeartRateDataRange(unitCount);
                        SyncState.getInstance().setHeartRateDataEnd(endTime);
                        if(DebugConfig.enabled){
                            Logger.writeToFile("0x53-->start:" + startTime + "  end:" + endTime
                                    + "  range:" + unitCount, bleLogFile2,logTag);
                        }
                        break;
                    }

                    default:
                        break;
                }
                // Logs every entry, including those whose type matched no case.
                if(DebugConfig.enabled){
                    Logger.writeToFile("index : " + i + "  数据 : " + ByteUtil.toHexString(itemBytes), bleLogFile2,logTag);
                }
            }

            // Applies, checks and finishes the collected ranges, in that order.
            SyncState.getInstance().applySyncInfo();
            SyncState.getInstance().checkSyncInfo();
            SyncState.getInstance().finishSyncInfo();

        } else {
            // Outside the data-info phase the ranges are dropped; only a debug note is written.
            if(DebugConfig.enabled){
                Logger.writeToFile("放弃解析08数据-->mIsSyncDataInfo:" + SyncState.getInstance().isSyncDataInfo(), bleLogFile2,logTag);
            }
        }
    }
}

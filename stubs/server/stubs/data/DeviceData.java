// Stand-in data: the simulated devices of stubs/devices.txt, shared by the relay, cloud and device stand-ins.
package stubs.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in data: the simulated devices that the relay, cloud and device stand-ins share.
 * One device a line in stubs/devices.txt, fields split by white space, '#' starts a comment:
 * mac (dashed) · slave id ("00-00" for a main device) · product type (8 hex digits) ·
 * validate code (12 hex digits) · data 01 (hex, "-" for none) · data 02 (hex, "-" for none) ·
 * owner (user name the device is bound to, "-" for nobody) · name (rest of the line).
 * Data 01 and 02 are upper-case hex of the data field after the 3-byte prefix (slave id + sub
 * command), i.e. what the device class's setTypeOneData/setTypeTwoData read after substring(6)
 * and what its getDataFieldTypeOne/Two write; temperatures as TmpUtils ((t + 20) * 2, 22 => 54).
 * Heat 01 (29 bytes): room, floor, heating, alarm, wifi, rf, battery, current, voltage, power (2),
 * 3 reserved, on, set, mode, comfort, saving, FF, away, programme, low, high, lock, lan, smart, 2 reserved;
 * 02: calibration, max, min, sensor. Air 01 (29): room, 24V out, state, alarm, wifi, rf, battery,
 * current, voltage, power, cool valve, heat valve, 4 reserved, on, set, mode, fan,
 * temp mode, programme, state, low, lock, lan, smart, 2 reserved; 02 (22): calibration, max, min,
 * sensor, ext sensor, fan, cool/heat domain, limit, -, work mode, cool/heat temp, PI, P, I, volume,
 * backlight time/level, LED, 2 reserved. AirKing and AirMedia 01 (24): return air, state, alarm,
 * 6 reserved, 2 fault, 4 reserved, on, set, mode, fan speed, fan switch, 4 reserved; AirKing 02 (9):
 * calibration, cool max/min, heat max/min, 4 reserved. AirOsd 01 (92): byte 44 on, 57 cold set,
 * 58 hot set, 91 mode (01 cold). Boiler 01 (29): alarm, state bits (0 hot water, 1 fire,
 * 3 fault), fault code, water temp, ..., byte 16 on, byte 18 set, byte 20 return water; 02: reset
 * (55) + rest. Roc 01 (6): on, state bits, fault code, water temp, set, season (00 winter).
 * PowerDistributer 01: temp, state, alarm, wifi, voltage (2), current (2), config, power (4,
 * tenths), mode (FF off), max power (4), close delay (2), resume delay (2), 4 reserved, then per
 * thermostat slave id (2) + flag. Host and demo kinds: none.
 */
public class DeviceData {

    public static class Device {
        public String mac;
        public String slaveId;
        public String prdtype;
        public String validateCode;
        public String data01;
        public String data02;
        public String owner;
        public String name;
    }

    public static final String FILE = "devices.txt";

    /** The devices of stubs/devices.txt (read from ./stubs, the project's folder being the working directory). */
    public static List<Device> load() {
        try (InputStream in = new java.io.FileInputStream(new java.io.File("stubs", FILE))) {
            return parse(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }

    private static List<Device> parse(InputStream in) throws IOException {
        List<Device> devices = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 8);
            Device d = new Device();
            d.mac = f[0];
            d.slaveId = f[1];
            d.prdtype = f[2];
            d.validateCode = f[3];
            d.data01 = "-".equals(f[4]) ? "" : f[4];
            d.data02 = "-".equals(f[5]) ? "" : f[5];
            d.owner = "-".equals(f[6]) ? null : f[6];
            d.name = f.length > 7 ? f[7] : "";
            devices.add(d);
        }
        return devices;
    }
}

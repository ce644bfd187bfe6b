/*
 * Installs a headless MicroEmulator device so that lcdui Image and Font calls work outside the
 * game. Only the first call does the work. Later calls return at once because DeviceFactory
 * already holds a device, which makes it fine to call from several test classes in one JVM.
 */
package engine.core;

import java.io.InputStream;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** A headless MicroEmulator device, so that lcdui images and fonts work in tests. */
public class TestDevice {
    public static void init() throws Exception {
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        // The context gives a display component with no window, J2SE input, display and fonts.
        // Resources are found on the test class path. platformRequest refuses every URL.
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent component = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            // The display takes the context itself, so it has to be built inside the anonymous
            // class.
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return TestDevice.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // The device is built from the default device description with the J2SE device class.
        DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }
}

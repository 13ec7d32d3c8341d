/*
 * Requests a test user's application list through ApplistTransaction and checks how each reply
 * field lands on App objects. The applist helper sets server type win32 and two client types. Each
 * test then adds the attributes, icon formats or app names it wants, calls Transact, and reads
 * getAppData, getNumBadApps or the thrown exception. Apps are compared by name, and the checks
 * cover window and color settings, encryption, start menu placement, file types, icons, client
 * cookies, permissions and content addresses.
 */
package com.pelvaro.wing.core.xmlclient.transactions.nfuse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.Icon32Bpp;
import com.pelvaro.wing.Icon4Bpp;
import com.pelvaro.wing.core.xmlclient.StandInSupport;
import com.pelvaro.wing.core.xmlclient.types.App;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.util.NameValueTargetTriplet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class ApplistTransactionTest extends StandInSupport {

    private static ApplistTransaction applist() throws Exception {
        ApplistTransaction t = new ApplistTransaction(ioConfig(false, 0),
                new UserDomainPasswordCredentials("alice", "EXAMPLE", "Alice-pw1"), service());
        t.setServerType("win32");
        t.addClientType("ica30");
        t.addClientType("content");
        return t;
    }

    @Test
    void appsCarrySettingsIconsFileTypesCookiesAndPermissions() throws Exception {
        ApplistTransaction t = applist();
        t.addDesiredAttribute("all");
        // The two icon requests ask for raw 32-pixel icons at 4 and at 32 bits per pixel, which is
        // why getIconData later holds exactly two entries in that order.
        t.addDesiredIconData("32", "4", "raw");
        t.addDesiredIconData("32", "32", "raw");
        t.Transact();

        Map<String, App> apps = new HashMap<>();
        // Apps are keyed by name so that the checks below do not depend on reply order.
        for (Object o : t.getAppData()) apps.put(((App) o).getAppName(), (App) o);
        // AdminConsole is for Admins only; the entry without InName is only counted
        assertEquals(List.of("Desktop", "Excel", "Handbook", "Legacy", "Notepad", "Reports", "Word"),
                apps.keySet().stream().sorted().toList());
        // The entry without InName is left out of getAppData but counted here as the one bad app.
        assertEquals(1, t.getNumBadApps());

        App word = apps.get("Word");
        assertEquals("Office Word", word.getDisplayName());
        assertEquals("\\Office", word.getFolder());
        assertEquals("Word processor", word.getDescription());
        assertEquals("percent", word.getWindowType());
        assertEquals(75, word.getWindowPercentage());
        assertEquals(24, word.getColorDepth());
        assertEquals("rc5-128", word.getEncryptionLevel());
        assertTrue(word.getSSLEnabled());
        assertTrue(word.getStartmenu());
        assertEquals("Office", word.getStartmenuPath());
        assertEquals("programs", word.getStartmenuRoot());
        assertFalse(word.getDesktop());
        // File types are found by extension without regard to case, and one app maps several
        // extensions as well as a MIME type.
        assertEquals("Word.Document", word.getFileTypeByExtension(".DOCX").getName());
        assertEquals("Word.Template", word.getFileTypeByExtension(".dot").getName());
        assertEquals("Word.Document", word.getFileTypeByMimeType("application/msword").getName());
        assertEquals(1024, apps.get("Excel").getWindowWidth());
        assertTrue(apps.get("Legacy").getDisabled());

        // composite icon (4 bpp, 32x32: 512 pixel bytes + 128 mask bytes) and the raw icons
        Vector icons = word.getIconData();
        assertEquals(2, icons.size());
        Icon4Bpp raw4 = (Icon4Bpp) icons.get(0);
        Icon32Bpp raw32 = (Icon32Bpp) icons.get(1);
        assertEquals(32, raw4.getSize());
        // A 32x32 icon at 32 bits per pixel is 32*32*4 = 4096 bytes.
        assertEquals(32 * 32 * 4, raw32.getData().length);
        // The 640 bytes come from 1024 pixels at 4 bits (512) plus 1024 mask bits (128). The next
        // line shows that the composite icon's bytes equal the raw 4 bpp icon's bytes.
        assertEquals(640, word.getIcon().getData().length);
        assertArrayEquals(raw4.getData(), word.getIcon().getData());

        NameValueTargetTriplet[] cookies = word.getClientCookies();
        // Cookies keep reply order: the farm cookie targeted at all comes first, then
        // AppListSerial.
        assertEquals(2, cookies.length);
        assertEquals("FarmName", cookies[0].getName());
        assertEquals("ExampleFarm", cookies[0].getValue());
        assertEquals("all", cookies[0].getTarget());
        assertEquals("AppListSerial", cookies[1].getName());

        App desktop = apps.get("Desktop");
        assertTrue(desktop.getAppIsDesktop());
        assertTrue(desktop.getDesktop());
        // Only the desktop carries a permission list; an app without one returns null rather than
        // an empty list.
        assertEquals(List.of("machine-poweroff"), desktop.getPermissions());
        assertNull(word.getPermissions());

        App handbook = apps.get("Handbook");
        assertTrue(handbook.getAppIsContent());
        assertEquals("https://intranet.example.test/handbook.pdf", handbook.getContentAdr());
        assertEquals("\\Docs", handbook.getFolder());
        assertFalse(handbook.getStartmenu());
    }

    @Test
    void addingAfterAnEmptyArrayWasSetGrowsTheBuffer() throws Exception {
        ApplistTransaction t = applist();
        // Setting an empty array and then adding one entry must grow the stored array from zero
        // length. The request then names only Word, so exactly one app comes back.
        t.setDesiredAttributes(new String[0]);
        t.addDesiredAttribute("all");
        t.setAppNames(new String[0]);
        t.addAppName("Word");
        t.Transact();
        assertEquals(1, t.getAppData().size());
        assertEquals("Office Word", ((App) t.getAppData().get(0)).getDisplayName());
    }

    @Test
    void anErrorInTheAppDataReplyIsThrown() throws Exception {
        ApplistTransaction t = applist();
        t.addAppName("NoSuchApp");
        TransactionStatusException e = assertThrows(TransactionStatusException.class, t::Transact);
        assertEquals("ResourceNotFound", e.getErrorId());
    }
}

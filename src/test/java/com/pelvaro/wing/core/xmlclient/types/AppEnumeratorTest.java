/*
 * Checks how AppEnumerator walks the folder tree that an AppDataList builds from its apps' folder
 * settings. nextFolder and nextApp list one level at a time; nextAppFlat goes depth-first through
 * a folder and everything below it. The count and hasMore methods answer the same questions
 * without consuming anything. Folder paths match ignoring case and ignore a leading or trailing
 * backslash, and each next call returns the entry after the previous one, so the order of calls in
 * these tests matters.
 */
package com.pelvaro.wing.core.xmlclient.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class AppEnumeratorTest {

    /** An app as ApplistTransaction builds it: list constructor, then the folder through settings. */
    private static App app(String name, String folder) {
        // The lowercased name goes first and the display name second, so the tests compare
        // getDisplayName; the folder only takes effect through applySettings.
        App app = new App(name.toLowerCase(), name, 1, false, false, null, null, null, null, null, null, null);
        AppSettings settings = new AppSettings();
        settings.setFolder(folder);
        app.applySettings(settings);
        return app;
    }

    /**
     * Calls nextAppFlat until it returns null, which ends the walk.
     */
    private static List<String> flat(AppEnumerator en, String folder) {
        List<String> names = new ArrayList<>();
        for (App a = en.nextAppFlat(folder); a != null; a = en.nextAppFlat(folder)) {
            names.add(a.getDisplayName());
        }
        return names;
    }

    @Test
    void nestedFoldersAreWalkedFolderByFolderAndFlat() {
        // Word's folder has a leading backslash and Excel's does not, yet both land in one Office
        // folder; Notepad's null folder puts it at the root.
        AppDataList list = new AppDataList(new Vector(Arrays.asList(
                app("Word", "\\Office"), app("Notepad", null), app("Excel", "Office"))), false);
        // Apps from a second list join the same tree, adding Office\Tools under the existing
        // Office.
        list.addAppList(new AppDataList(new Vector(Arrays.asList(
                app("Grep", "\\Office\\Tools"), app("Calc", "Accessories"))), false));
        AppEnumerator en = list.getAppEnumerator();

        // Folders do not come back in insertion order: Accessories comes first although Office was
        // seen first.
        assertEquals("Accessories", en.nextFolder(""));
        assertEquals("Office", en.nextFolder(""));
        assertNull(en.nextFolder(""));
        // "\Office" and "Office" name the same folder, as the calls below that mix both spellings
        // show.
        assertEquals("Tools", en.nextFolder("\\Office"));
        assertNull(en.nextFolder("\\Office"));
        assertEquals("Notepad", en.nextApp("").getDisplayName());
        assertNull(en.nextApp(""));
        assertEquals("Excel", en.nextApp("Office").getDisplayName());
        // Excel comes before Word although Word was added first.
        assertEquals("Word", en.nextApp("Office").getDisplayName());
        assertNull(en.nextApp("Office"));
        assertEquals("Grep", en.nextApp("Office\\Tools").getDisplayName());

        // getNumFolders and getNumApps count one level only: the root has 2 folders and 1 app
        // (Notepad), and Office has 2 apps.
        assertEquals(2, en.getNumFolders(""));
        assertEquals(1, en.getNumFolders("Office"));
        assertEquals(1, en.getNumApps(""));
        assertEquals(2, en.getNumApps("\\Office"));
        // Flat counts include everything below: the root's 5 are Notepad, Calc, Excel, Word and
        // Grep, and Office's 3 are Excel, Word and Grep.
        assertEquals(5, en.getNumAppsFlat(""));
        assertEquals(3, en.getNumAppsFlat("Office"));
        assertEquals(1, en.getNumAppsFlat("Office\\Tools"));

        // pre-order: a folder's own apps, then its subfolders; a walk from a subfolder stays in it
        assertEquals(Arrays.asList("Notepad", "Calc", "Excel", "Word", "Grep"), flat(en, ""));
        // The root walk just ended with null, and this walk from Office still starts at Excel.
        assertEquals(Arrays.asList("Excel", "Word", "Grep"), flat(en, "Office"));

        // a walk left unfinished in a subfolder does not end a later walk that passes through it
        assertTrue(en.hasMoreAppsFlat("Accessories"));
        // The earlier finished root walk starts over here from Notepad.
        assertEquals(Arrays.asList("Notepad", "Calc", "Excel", "Word", "Grep"), flat(en, ""));
    }

    @Test
    void appsEqualByNameIgnoringCaseAndSequenceAreOneInAHashSet() {
        Set<App> apps = new HashSet<>();
        for (String name : new String[] {"Word", "WORD", "Excel"}) {
            apps.add(new App(name, name, 1, false, false, null, null, null, null, null, null, null));
        }
        // Word and WORD, both with sequence 1, count as one element, leaving two.
        assertEquals(2, apps.size());
    }

    @Test
    void folderNamesMatchIgnoringCaseAndLookAheadDoesNotAdvance() {
        // "A" sits in "office\" with a trailing backslash, and "c" sits two levels down in
        // alpha\Zeta, so alpha has a subfolder but no apps of its own.
        AppEnumerator en = new AppDataList(new Vector(Arrays.asList(
                app("b", "Office"), app("A", "office\\"), app("c", "alpha\\Zeta"))), false).getAppEnumerator();

        // "office\" is the same folder as "Office", which keeps the first spelling
        assertEquals(2, en.getNumFolders(""));
        // Folder order is case-sensitive here: "Office" comes before "alpha".
        assertEquals("Office", en.nextFolder(""));
        assertEquals("alpha", en.nextFolder(""));
        assertTrue(en.hasMoreApps("OFFICE"));
        // Asking twice consumes nothing: A is still the next app after both checks.
        assertTrue(en.hasMoreApps("OFFICE"));
        // Apps come out as A, then b, and "office", "Office" and "OFFICE" all reach the same
        // folder.
        assertEquals("A", en.nextApp("office").getDisplayName());
        assertEquals("b", en.nextApp("Office").getDisplayName());
        assertFalse(en.hasMoreApps("Office"));
        // alpha has no apps but does have the folder Zeta.
        assertTrue(en.hasMoreFolders("ALPHA"));
        assertEquals("Zeta", en.nextFolder("alpha"));
        // The flat walk from alpha reaches c in Zeta, then ends.
        assertTrue(en.hasMoreAppsFlat("Alpha"));
        assertEquals("c", en.nextAppFlat("alpha").getDisplayName());
        assertNull(en.nextAppFlat("alpha"));

        // unknown folders
        assertNull(en.nextApp("Nope"));
        assertNull(en.nextFolder("Office\\Nope"));
        assertFalse(en.hasMoreAppsFlat("Nope"));
        assertEquals(0, en.getNumApps("Nope"));
        assertEquals(0, en.getNumAppsFlat("alpha\\Nope"));
    }
}

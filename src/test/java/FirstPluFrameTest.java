/*
 * Tests a FirstPluFrame window that is built once for the whole class on a temporary work folder
 * holding three BMP files and one text file. The tests fire ActionEvents at its buttons and menu
 * items on the AWT event thread. They then check its package-visible fields (fsPanel, wArea, jta,
 * jm3, methodArea), the titles of the windows it shows, and the files it writes. The frame and the
 * folder are shared, so a change made by one test, such as deleting gone.bmp or adding to the log
 * text, stays for the tests after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FirstPluFrameTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built once in openTheWindowOnAWorkFolder and disposed in closeTheWindow; every test works on
     * this same window.
     */
    private static FirstPluFrame frame;

    /** A 40-by-40 grey image: 60 in the left half, 190 in the right, with noise of +-20. */
    private static BufferedImage edgeImage(int type) {
        // The Random is seeded with 3, so each call gives the same pixels. The type chooses how
        // ImageIO stores the BMP: TYPE_3BYTE_BGR as 24-bit colour, TYPE_BYTE_GRAY as 8-bit grey.
        BufferedImage image = new BufferedImage(40, 40, type);
        Random random = new Random(3);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                // nextInt(41) gives 0 to 40, so the noise runs from -20 to +20. Left columns hold
                // 40 to 80 and right columns 170 to 210, which leaves a gap of at least 90 at the
                // edge between columns 19 and 20.
                int grey = (x < 20 ? 60 : 190) + random.nextInt(41) - 20;
                // Multiplying by 0x010101 copies the level into red, green and blue alike; for
                // example, 60 becomes 0x3C3C3C.
                image.setRGB(x, y, grey * 0x010101);
            }
        }
        return image;
    }

    @BeforeClass
    public static void openTheWindowOnAWorkFolder() throws Exception {
        // edge.bmp is colour, grey.bmp and gone.bmp are grey, and notes.txt is not a BMP, so
        // theWindowListsOneButtonPerBmpFile expects three buttons and none for it.
        ImageIO.write(edgeImage(BufferedImage.TYPE_3BYTE_BGR), "bmp", folder.newFile("edge.bmp"));
        ImageIO.write(edgeImage(BufferedImage.TYPE_BYTE_GRAY), "bmp", folder.newFile("grey.bmp"));
        ImageIO.write(edgeImage(BufferedImage.TYPE_BYTE_GRAY), "bmp", folder.newFile("gone.bmp"));
        Files.write(folder.newFile("notes.txt").toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        // Set before the first FirstPluFrame is built, because theWindowListsOneButtonPerBmpFile
        // expects wArea to show this folder's path.
        System.setProperty("workDir", folder.getRoot().getPath());
        frame = new FirstPluFrame("test");
    }

    @AfterClass
    public static void closeTheWindow() {
        frame.dispose();
    }

    /**
     * invokeAndWait dispatches on the event thread and blocks until the listeners have run, so
     * assertions made after click see their effects. A MenuItem is not a Component, so it needs
     * its own dispatchEvent call.
     */
    private static void click(Object source, String command) throws Exception {
        EventQueue.invokeAndWait(() -> {
            ActionEvent event = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command);
            if (source instanceof Component) {
                ((Component) source).dispatchEvent(event);
            } else {
                ((MenuItem) source).dispatchEvent(event);
            }
        });
    }

    /**
     * Searches the component tree depth first and returns the first JFileChooser found, or null if
     * there is none.
     */
    private static JFileChooser findChooser(Container container) {
        for (Component c : container.getComponents()) {
            JFileChooser chooser = c instanceof JFileChooser ? (JFileChooser) c
                : c instanceof Container ? findChooser((Container) c) : null;
            if (chooser != null) {
                return chooser;
            }
        }
        return null;
    }

    /** Clicks a File menu item, and picks file in the file chooser that it opens. */
    private static void chooseThrough(MenuItem item, File file) throws Exception {
        // invokeLater is used rather than invokeAndWait: if the menu action shows a modal dialog,
        // an invokeAndWait call would not return until that dialog closed, and this thread has to
        // close it.
        EventQueue.invokeLater(() -> item.dispatchEvent(
            new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
        // Polls every showing window up to 200 times, 50 ms apart, which is about ten seconds,
        // before failing.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                JFileChooser chooser = window.isShowing() ? findChooser(window) : null;
                if (chooser != null) {
                    EventQueue.invokeAndWait(() -> {
                        // Setting the file and then approving it has the same effect as picking
                        // the file and pressing the chooser's approve button.
                        chooser.setSelectedFile(file);
                        chooser.approveSelection();
                    });
                    // An empty task queued behind the approval waits until events queued so far
                    // have been handled, so the caller's checks see the menu action's result.
                    EventQueue.invokeAndWait(() -> { });
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no file chooser opened");
    }

    /**
     * Keeps the last button whose label matches, or null if none does. Each child is cast to
     * Button, so any other kind of child would throw ClassCastException.
     */
    private static Button button(String label) {
        Button button = null;
        for (Component c : frame.fsPanel.getComponents()) {
            button = label.equals(((Button) c).getLabel()) ? (Button) c : button;
        }
        return button;
    }

    /**
     * True only if a showing Frame has exactly this title.
     */
    private static boolean frameShows(String title) {
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && title.equals(f.getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theWindowListsOneButtonPerBmpFile() {
        // The labels are sorted into natural order, so the check does not depend on the order in
        // which the buttons were added.
        List<String> labels = new ArrayList<>();
        for (Component c : frame.fsPanel.getComponents()) {
            labels.add(((Button) c).getLabel());
        }
        labels.sort(null);
        assertEquals(List.of("edge.bmp", "gone.bmp", "grey.bmp"), labels);
        assertEquals(folder.getRoot().getPath(), frame.wArea.getText());
    }

    @Test
    public void aMissingWorkFolderGivesAWindowWithNoButtons() throws Exception {
        // Replaces the private static workDir by reflection with a folder that does not exist. The
        // finally block restores it so that frames built later still use the real folder.
        Field workDir = FirstPluFrame.class.getDeclaredField("workDir");
        workDir.setAccessible(true);
        Object given = workDir.get(null);
        workDir.set(null, new File(folder.getRoot(), "missing").getPath());
        try {
            FirstPluFrame empty = new FirstPluFrame("test");
            assertEquals(0, empty.fsPanel.getComponentCount());
            empty.dispose();
        } finally {
            workDir.set(null, given);
        }
    }

    @Test
    public void aButtonWhoseFileIsGoneLogsTheError() throws Exception {
        // The file is deleted after the frame has built its button, so the button still exists.
        // Clicking it must log a message containing IIOException rather than throw.
        File gone = new File(folder.getRoot(), "gone.bmp");
        assertTrue(gone.delete());
        click(button("gone.bmp"), "gone.bmp");
        assertTrue(frame.jta.getText().contains("IIOException"));
    }

    @Test
    public void anImageButtonShowsTheImageAndWritesItsFilteredCopy() throws Exception {
        File source = new File(folder.getRoot(), "edge.bmp");
        // Clicking edge.bmp must show a window titled with the file name followed by the given
        // suffix, log the absolute path and the filtering message, and write edge_2D.png beside
        // the source.
        click(button("edge.bmp"), "edge.bmp");

        assertTrue(frameShows("edge.bmp(原图像)"));
        assertTrue(frame.jta.getText().contains(source.getAbsolutePath()));
        assertTrue(frame.jta.getText().contains("正在执行2D滤波"));
        Raster before = ImageIO.read(source).getRaster();
        Raster after = ImageIO.read(new File(folder.getRoot(), "edge_2D.png")).getRaster();
        assertEquals(40, after.getWidth());
        assertEquals(40, after.getHeight());
        // Both the source and the output must keep the edge. On row 20, column 30 must exceed
        // column 9 by more than 60; in the source the gap is at least 90. Band 0 is enough for the
        // source because all three channels hold the same level.
        for (Raster image : new Raster[] {before, after}) {
            assertTrue(image.getSample(30, 20, 0) - image.getSample(9, 20, 0) > 60);
        }
        // Columns 2 to 16 and 23 to 37 avoid the border and the edge. The range of the noise there
        // must fall below half of the source's range, which is up to 40.
        assertTrue(spread(after, 2, 16) < spread(before, 2, 16) / 2);
        assertTrue(spread(after, 23, 37) < spread(before, 23, 37) / 2);
    }

    /** The spread of the grey levels in columns from to to of rows 2 to 37. */
    private static int spread(Raster image, int from, int to) {
        // The range over the region: min starts at 255 and max at 0, which fits 8-bit samples.
        int min = 255, max = 0;
        for (int x = from; x <= to; x++) {
            for (int y = 2; y <= 37; y++) {
                min = Math.min(min, image.getSample(x, y, 0));
                max = Math.max(max, image.getSample(x, y, 0));
            }
        }
        return max - min;
    }

    @Test
    public void eachToolsItemSetsItsMethodText() throws Exception {
        // The jm3 items must be exactly these six, in this order. Clicking each one must set
        // methodArea to the text paired with its action command.
        String[][] expected = {
            {"SRAD1D", "SRAD 一维滤波"}, {"SRAD2D", "SRAD 二维滤波"}, {"SRAD3D", "SRAD 三维滤波"},
            {"ISRAD1D", "ISRAD 一维滤波"}, {"ISRAD2D", "ISRAD 二维滤波"}, {"ISRAD3D", "ISRAD 三维滤波"}};
        assertEquals(expected.length, frame.jm3.getItemCount());
        for (int i = 0; i < expected.length; i++) {
            MenuItem item = frame.jm3.getItem(i);
            assertEquals(expected[i][0], item.getActionCommand());
            click(item, item.getActionCommand());
            assertEquals(expected[i][1], frame.methodArea.getText());
        }
    }

    @Test
    public void saveWritesTheLogAndOpenShowsTheChosenImage() throws Exception {
        File log = new File(folder.getRoot(), "log.txt");
        // Saving through jmt2 must write the current jta text to log.txt, and the file is read
        // back as UTF-8. The check runs before the open step adds more text to the log.
        chooseThrough(frame.jmt2, log);
        assertEquals(frame.jta.getText(), new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));

        File image = new File(folder.getRoot(), "grey.bmp");
        chooseThrough(frame.jmt1, image);
        assertTrue(frame.jta.getText().contains("打开原图图像" + image.getPath()));
        // The window opened through jmt1 has the bare suffix as its title, with no file name in
        // front, unlike the window opened by a file button.
        assertTrue(frameShows("原图像"));
    }
}

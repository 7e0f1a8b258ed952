/*
 * Parses the record file in the constructor into recordItems, one RecordItem for each non-empty
 * line; nothing else needs to be called.
 */
package landero.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import landero.bean.RecordBaseItem;
import landero.bean.RecordItem;

/**
 * Reads back the strokes that Recorder wrote to &lt;root&gt;&lt;id&gt;/record.txt: each line holds
 * "row col id" triples and ends with 1 or 0 for selected.
 */
public class OpStreamManager {
    public List<RecordItem> recordItems = new ArrayList<>();

    public OpStreamManager(Context context, String imageId) {
        String path = Util.getAppRoot(context) + imageId + "/record.txt";
        // A missing file leaves recordItems empty.
        if (!Util.isFileExist(path)) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.trim().split(" ");
                if (parts[0].isEmpty()) continue;
                ArrayList<RecordBaseItem> items = new ArrayList<>();
                // Only whole triples are read: for "3 4 2 1", i=0 reads (3,4,2) and the loop stops
                // because 3+2 is not below 4, leaving the flag.
                for (int i = 0; i + 2 < parts.length; i += 3) {
                    items.add(new RecordBaseItem(Integer.parseInt(parts[i]), Integer.parseInt(parts[i + 1]), Integer.parseInt(parts[i + 2])));
                }
                // Only "1" marks the stroke as selected; any other last token means it is not.
                recordItems.add(new RecordItem(items, "1".equals(parts[parts.length - 1])));
            }
        } catch (IOException | NumberFormatException e) {
            // A bad line ends the reading, and the strokes parsed before it stay in the list.
            e.printStackTrace();
        }
    }
}

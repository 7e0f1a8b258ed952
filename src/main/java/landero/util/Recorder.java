/*
 * Keeps one appending writer open per image folder and writes one line per record call. The list
 * form writes "row col id " for each item, then 1 or 0 for selected, then CRLF; for example, two
 * items give "3 4 7 5 6 2 1\r\n".
 */
package landero.util;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import landero.bean.RecordBaseItem;

/**
 * Each record() call appends to record.txt in the folder named by imageId under the app root.
 * Earlier content is kept.
 */
public class Recorder {
  String fileName = "record.txt";
  String filePath;
  BufferedWriter bw;

  public Recorder(Context context, String imageId) {
    try {
      String root = Util.getAppRoot(context);
      filePath = root + imageId + "/";
      if (!Util.isFileExist(filePath + fileName)) {
        Util.createFile(filePath, fileName);
      }
      // If creating or opening the file fails, bw stays null and every later record call writes
      // nothing.
      bw = new BufferedWriter(new FileWriter(filePath + fileName, true));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void record(ArrayList<RecordBaseItem> recordBaseItemArrayList, boolean selected) {
    String toRecord = "";
    for (int i = 0; i < recordBaseItemArrayList.size(); i++) {
      RecordBaseItem item = recordBaseItemArrayList.get(i);
      toRecord = toRecord + item.row + " " + item.col + " " + item.id + " ";
    }
    toRecord += (selected ? 1 : 0) + "\r\n";
    record(toRecord);
  }

  public void record(String string) {
    try {
      if (bw != null) {
        bw.write(string);
        // Flushing after each write puts every line in the file without the writer ever being
        // closed.
        bw.flush();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}

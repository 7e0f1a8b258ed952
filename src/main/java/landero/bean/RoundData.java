/*
 * Builds a mutable copy of an ImageData. Each palette entry keeps its two color strings and gains
 * a third slot set to "n". Each map index becomes a Pixel whose id and curId both start at that
 * index. initColors then numbers the palette.
 */
package landero.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoundData {
    public RoundData (ImageData imageData){
        this.col = imageData.col;
        this.row = imageData.row;
        colors = new ArrayList<>();
        for(int i=0;i<imageData.colors.size();i++){
            String [] strs = new String [3];
            strs[0] = imageData.colors.get(i)[0];
            strs[1] = imageData.colors.get(i)[1];
            strs[2] = "n";
            colors.add(strs);
        }
        map = new ArrayList<>();
        for(int i=0;i<imageData.map.size();i++){
            int [] oneMap = imageData.map.get(i);
            List<Pixel> onePixelMap = new ArrayList<>();
            for(int j=0;j<oneMap.length;j++){
                Pixel pixel = new Pixel(oneMap[j]);
                onePixelMap.add(pixel);
            }
            map.add(onePixelMap);
        }
        initColors();
    }
    public void initColors(){
        colorMap = new HashMap();
        // Colors other than white get consecutive numbers from 1 in palette order, keyed by
        // palette index. For example, [#ffffff, #000000, #ff0000] gives 1→1 and 2→2, and index 0
        // gets no entry. The match is case-sensitive, so "#FFFFFF" would still be numbered.
        for(int i=1,j=0;j<colors.size();j++){
            if(!colors.get(j)[0].equals("#ffffff")){
                colorMap.put(j,i);
                i++;
            }
        }
    }
    public int row;
    public int col;
    public Map colorMap;
    public List<String []> colors;
    public List<List<Pixel>> map;
}

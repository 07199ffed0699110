/*
 * Fast-scroll section index built from a region list rather than a cursor: each run of consecutive
 * regions whose pinyin starts with the same letter becomes one section, stored with its first list
 * position plus a fixed offset in parallel string lists filled once by the constructor.
 */
package app.ui2;

import android.widget.AlphabetIndexer;

import cn.dradaria.nubiashop.gson.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionIndexer extends AlphabetIndexer {

    List<String> sectionLetters = new ArrayList<String>();
    List<String> sectionPositions = new ArrayList<String>();
    String alphabet;
    List<Region> regions;
    int offset;
    public RegionIndexer(final List<Region> regions, final String alphabet, final int offset) {
        // The parent gets a null cursor; the overrides below answer from the lists built here.
        super(null, 0, alphabet);
        this.alphabet = alphabet;
        this.regions = regions;
        this.offset = offset;
        buildIndex();
    }

    private void buildIndex() {
        if (regions != null && alphabet != null) {
            char curChar = ' ';
            int pos = offset;
            for (int i = 0; i < regions.size(); i++) {
                // Uses the first character of the trimmed pinyin, with ASCII lowercase
                // upper-cased; an empty trimmed pinyin makes charAt throw.
                char uc = regions.get(i).getPingYin().trim().charAt(0);
                if (uc >= 'a' && uc <= 'z') {
                    uc = Character.toUpperCase(uc);
                }
                // Example: offset 1 and pinyins beijing, baoding, changsha give letters B, C at
                // positions 1 and 3; a letter that reappears later gets a second section.
                if (curChar != uc) {
                    sectionLetters.add(String.valueOf(uc));
                    sectionPositions.add(String.valueOf(pos));
                    pos = pos +1;
                    curChar = uc;
                } else {
                    pos = pos +1;
                }
            }
        }
    }

    @Override
    public int getPositionForSection(int section) {
        return Integer.parseInt(sectionPositions.get(section));
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (Integer.parseInt(sectionPositions.get(i)) == position) {
                return i;
            } else if (Integer.parseInt(sectionPositions.get(i)) >= position) {
                if(i>0)
                    return i-1;
            }

        }
        if(sectionPositions.size()>0)
            return sectionPositions.size() -1;
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionLetters.toArray();
    }
}

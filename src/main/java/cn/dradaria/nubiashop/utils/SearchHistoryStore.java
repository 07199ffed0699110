/*
 * Persists two lists in the private preference store "searchfile": recent search results under
 * "SearchHistory" and cached hot-item entries under "hotwordcache". Each list is stored as a
 * Java-serialized object that is Base64-encoded to a string, and each reader reverses those two
 * steps. addSearchHistory is the only method that reads and then writes back, so the history keeps
 * its cap and has no repeated entries. Every method catches and prints its own exceptions, so a
 * failed write is silent and a failed read yields null.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.model.HotMerchandise;
import cn.dradaria.nubiashop.model.SearchResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class SearchHistoryStore {


    /**
     * Adds a result as the newest entry of the history, at most 6 entries and oldest first.
     * Duplicates are detected with contains(), so SearchResult's equals() decides what counts as
     * already present.
     */
    public static void addSearchHistory(SearchResult result) {
        List<SearchResult> historyList = readSearchHistory();
        // A result that is already stored is neither re-added nor moved to the end, so searching
        // it again leaves its position unchanged.
        if (historyList == null || !historyList.contains(result)) {
            int size = 6;
            if (historyList == null) {
                historyList = new ArrayList<>();
            } else if (historyList.size() == size) {
                historyList.remove(0);
            }
        } else {
            return;
        }
        historyList.add(result);
        saveSearchHistory(historyList);
    }

    /**
     * Returns null when the key has never been written, and also when decoding or deserialization
     * throws, because the exception is caught and searchResults stays null. After
     * clearSearchHistory it returns an empty list instead.
     */
    public static List<SearchResult> readSearchHistory() {
        List<SearchResult> searchResults = null;
        ObjectInputStream oin = null;
        ByteArrayInputStream bin = null;
        try {
            String searchHistoryString = PrefEditor.readPrivateString(AppContext.getContext(),
                    "searchfile", "SearchHistory",
                    null);
            if (null == searchHistoryString) {
                return null;
            }
            // Reverses saveSearchHistory: the string's bytes are Base64-decoded, then the result
            // is deserialized as a single object.
            byte[] searchHistoryBytes = Base64.decodeBase64(searchHistoryString.getBytes());
            bin = new ByteArrayInputStream(searchHistoryBytes);
            oin = new ObjectInputStream(bin);
            Object obj = oin.readObject();
            if (null != obj) {
                // Unchecked cast: the element type is not verified here, so a wrong stored type
                // only fails later when an element is used.
                searchResults = (List<SearchResult>) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bin) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != oin) {
                try {
                    oin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return searchResults;
    }

    /**
     * Writes a serialized empty list rather than removing the key. Later reads therefore return an
     * empty list, not null.
     */
    public static void clearSearchHistory() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(3000);
        ObjectOutputStream oout = null;
        try {
            oout = new ObjectOutputStream(bout);
            oout.writeObject(new ArrayList<SearchResult>());
            byte[] cleanBtyes = bout.toByteArray();
            String cleanString = new String(Base64.encodeBase64(cleanBtyes));
            PrefEditor.writePrivateString(AppContext.getContext(), "searchfile", "SearchHistory",
                    cleanString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bout) {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != oout) {
                try {
                    oout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private static void saveSearchHistory(List<SearchResult> historyList) {

        // 3000 is only the initial buffer capacity, and the stream grows for larger lists.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(3000);
        ObjectOutputStream oout = null;
        try {
            oout = new ObjectOutputStream(bout);
            oout.writeObject(historyList);
            byte[] searchHistoryBytes = bout.toByteArray();
            String searchHistoryString = new String(Base64.encodeBase64(searchHistoryBytes));
            PrefEditor.writePrivateString(AppContext.getContext(), "searchfile", "SearchHistory",
                    searchHistoryString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bout) {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != oout) {
                try {
                    oout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Uses the same encoding as the history under its own key, so hot words and history never
     * overwrite each other. Any earlier cache is replaced as a whole.
     */
    public static void saveHotWords(List<HotMerchandise> hotMerchandises) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(3000);
        ObjectOutputStream oout = null;
        try {
            oout = new ObjectOutputStream(bout);
            oout.writeObject(hotMerchandises);
            byte[] hotwordsBytes = bout.toByteArray();
            String searchHistoryString = new String(Base64.encodeBase64(hotwordsBytes));
            PrefEditor.writePrivateString(AppContext.getContext(), "searchfile", "hotwordcache",
                    searchHistoryString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bout) {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != oout) {
                try {
                    oout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors readSearchHistory for the hot-word key and returns null when nothing was cached or
     * decoding fails.
     */
    public static List<HotMerchandise> readHotWords() {
        List<HotMerchandise> hotMerchandises = null;
        ObjectInputStream oin = null;
        ByteArrayInputStream bin = null;
        try {
            String searchHistoryString = PrefEditor.readPrivateString(AppContext.getContext(), "searchfile",
                    "hotwordcache", null);
            if (null == searchHistoryString) {
                return null;
            }
            byte[] searchHistoryBytes = Base64.decodeBase64(searchHistoryString.getBytes());
            bin = new ByteArrayInputStream(searchHistoryBytes);
            oin = new ObjectInputStream(bin);
            Object obj = oin.readObject();
            if (null != obj) {
                hotMerchandises = (List<HotMerchandise>) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bin) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != oin) {
                try {
                    oin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hotMerchandises;
    }


}

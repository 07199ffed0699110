package core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The AMap stand-ins' place table: the places listed in places.tsv beside this class (province,
 * city, district, name, address, category, latitude, longitude), with the look-ups that AMap's
 * servers would answer: the nearest place to a point, the places around a point and the places
 * whose name or address holds a keyword.
 */
public final class PlaceData {

    public static final class Place {
        public final String province;
        public final String city;
        public final String district;
        public final String name;
        public final String address;
        public final String category;
        public final double latitude;
        public final double longitude;

        Place(String[] f) {
            province = f[0];
            city = f[1];
            district = f[2];
            name = f[3];
            address = f[4];
            category = f[5];
            latitude = Double.parseDouble(f[6]);
            longitude = Double.parseDouble(f[7]);
        }

        public double distanceTo(double lat, double lon) {
            return distance(latitude, longitude, lat, lon);
        }
    }

    private static List<Place> places;

    private PlaceData() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            places = load();
        }
        return places;
    }

    /** The nearest place within maxMeters of the point, or null. */
    public static Place nearest(double lat, double lon, double maxMeters) {
        Place best = null;
        double bestDistance = maxMeters;
        for (Place p : all()) {
            double d = p.distanceTo(lat, lon);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Places within radiusMeters of the point whose category starts with category (any if empty), nearest first. */
    public static List<Place> around(final double lat, final double lon, double radiusMeters,
            String category) {
        List<Place> result = new ArrayList<Place>();
        for (Place p : all()) {
            if (p.distanceTo(lat, lon) <= radiusMeters
                    && (category == null || category.isEmpty() || p.category.startsWith(category))) {
                result.add(p);
            }
        }
        Collections.sort(result, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(a.distanceTo(lat, lon), b.distanceTo(lat, lon));
            }
        });
        return result;
    }

    /** Places whose name or address holds the keyword; those in the given city come first. */
    public static List<Place> search(String keyword, String city) {
        List<Place> inCity = new ArrayList<Place>();
        List<Place> others = new ArrayList<Place>();
        if (keyword == null || keyword.isEmpty()) {
            return inCity;
        }
        for (Place p : all()) {
            if (p.name.contains(keyword) || p.address.contains(keyword)) {
                if (city != null && !city.isEmpty()
                        && (p.city.startsWith(city) || city.startsWith(p.city))) {
                    inCity.add(p);
                } else {
                    others.add(p);
                }
            }
        }
        inCity.addAll(others);
        return inCity;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static List<Place> load() {
        List<Place> list = new ArrayList<Place>();
        InputStream in = PlaceData.class.getResourceAsStream("places.tsv");
        if (in == null) {
            return list;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t");
                if (fields.length >= 8) {
                    list.add(new Place(fields));
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return list;
    }
}

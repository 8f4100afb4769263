import com.brasatix.lang.query.location.Location;
import com.brasatix.lang.query.location.criteria.Criterion;

import java.util.Iterator;

/**
 * Reads the location given as the argument and prints its parts and the location written back.
 * Run it after the build: java -cp target/classes examples/LocationExample.java '//shop/en/price<100'
 */
public class LocationExample {

    public static void main(final String[] args) {
        final Location location;
        try {
            location = new Location(args.length > 0 ? args[0] : null);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
            return;
        }
        System.out.println("universe: " + location.getUniverse());
        System.out.println("locale: " + location.getLocale());
        for (Iterator i = location.getAllCriteria().iterator(); i.hasNext(); ) {
            final Criterion criterion = (Criterion) i.next();
            System.out.println("criterion: " + criterion.getClass().getName() + " " + criterion);
        }
        System.out.println("location: " + location);
    }

}

/*
 * Keeps a process-wide, in-memory list of named events, each stamped with its creation time. The
 * singleton is created when the class loads. add appends a Record in call order to a plain,
 * unsynchronized ArrayList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventRecorder {

    private static EventRecorder instance = new EventRecorder();
    /**
     * Package-visible, so other classes in this package can read or change it directly.
     */
    List<Record> entries = new ArrayList<Record>();

    public static class Record {
        private String name;
        private long time;

        /**
         * time is the creation time in milliseconds since the epoch.
         */
        public Record (String name) {
            this.name = name;
            time = new Date().getTime();
        }
    }

    private EventRecorder () {}

    public static EventRecorder getInstance() {
        return EventRecorder.instance;
    }

    public void add (String eventName) {
        entries.add(new Record(eventName));
    }
}

/*
 * Merges several LiveData sources into one stream of Group values. Each emission from a source
 * posts the current Date into an internal mediator. While this LiveData is active it observes that
 * mediator and posts a Group holding the timestamp and the source list.
 */
package app.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupedLiveData extends LiveData<GroupedLiveData.Group> {
    public static class Group {
        public final List<LiveData<?>> values;
        public final Date updatedAt;

        public Group(Date updatedAt, List<LiveData<?>> values) {
            this.values = values;
            this.updatedAt = updatedAt;
        }

        @Override
        public String toString() {
            return "Group{" +
                    "updatedAt=" + updatedAt +
                    ", values=" + values +
                    '}';
        }
    }

    private final List<LiveData<?>> sources = new ArrayList<>();
    private final MediatorLiveData<Date> mediator = new MediatorLiveData<>();
    /**
     * The Group gets the sources list itself rather than a copy, so a later addSource also appears
     * in Groups that were already emitted.
     */
    private final Observer<Date> dateObserver = updatedAt -> postValue(new Group(updatedAt, sources));

    @Override
    protected void onActive() {
        mediator.observeForever(dateObserver);
    }

    @Override
    protected void onInactive() {
        mediator.removeObserver(dateObserver);
    }

    public void addSource(LiveData<?> liveData) {
        // The source's value is dropped and only a new timestamp is posted, so updatedAt records
        // when the latest change arrived.
        mediator.addSource(liveData, unused -> mediator.postValue(new Date()));
        sources.add(liveData);
    }
}

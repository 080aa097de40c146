/*
 * Holds custom event records grouped by event name, each record built from a parameter set and
 * tagged with the active user's session id. Merging another event adds its records under the
 * matching names. addRecordParameter stamps a key on every record held. toJSON writes one object
 * per name, holding each record's JSON together with its record parameters.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.logic.SDKClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomEvent extends AggregatedMetric<CustomEvent> {
    public static final long serialVersionUID = 1L;

    public String eventName;
    public HashMap<String, ArrayList<CustomEventRecord>> records;

	public CustomEvent( String eventName, CustomEventParams params) {

		this(eventName, params, false);
	}

    public CustomEvent( String eventName, CustomEventParams params, boolean fromServer) {
        super("Custom Event", "ce");

		this.eventName = eventName;

        CustomEventRecord record = new CustomEventRecord(params, fromServer);

        // Needs an active user from the SDK client when the event is created. The session id is
        // stored as a record parameter, so toJSON emits it through putDataProperties.
        record.addRecordParameter("sessionId", SDKClient.getInstance().getUsersStorages().getActiveUser().getSessionId());
        records = new HashMap<String, ArrayList<CustomEventRecord>>();
        records.put(eventName, new ArrayList<CustomEventRecord>());
        records.get(eventName).add(record);

    }

    @Override
    public void addRecordParameter(String key, Object value) {
        // Applies to the records under every name, not only eventName.
        for (ArrayList<CustomEventRecord> customEventRecords : records.values()) {
            for (CustomEventRecord customEventRecord : customEventRecords) {
                customEventRecord.addRecordParameter(key, value);
            }
        }
    }

    public String getEventName() {
		return eventName;
	}

	public boolean addEntry(CustomEvent t) {
		if (t != null) {
            for (Map.Entry<String, ArrayList<CustomEventRecord>> customEvent : t.records.entrySet()) {
                if (records.get(customEvent.getKey()) == null) {
                    // A name new to this event takes the other event's list object itself, so
                    // records later added under that name here also appear in the other event's
                    // map.
                    records.put(customEvent.getKey(), customEvent.getValue());
                } else {
                    records.get(customEvent.getKey()).addAll(customEvent.getValue());
                }
            }
			// Returns true for any non-null argument, even one with no records.
			return true;
		}
		return false;
	}

	public int size() {
        int sessions = 0;
        for (ArrayList<CustomEventRecord> value : records.values()) {
            // Counts records across all names, so merging two events of one record each gives 2.
            sessions += value.size();
        }
        return sessions;
    }

	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
            JSONArray entriesArray  = new JSONArray();

            for (Map.Entry<String, ArrayList<CustomEventRecord>> item: this.records.entrySet()){

                JSONObject entriesObject = new JSONObject();
                entriesObject.put("name", item.getKey());
                JSONArray records  = new JSONArray();

                for (CustomEventRecord record: item.getValue()){
                    JSONObject jsonObject = record.toJSON();
                    // Record parameters, including sessionId, are merged into the record's own
                    // JSON.
                    putDataProperties(jsonObject, record.getRecordParameters());
                    records.put(jsonObject);
                }
                entriesObject.put("entries", records);
                entriesArray.put(entriesObject);
            }
            obj.put("entries", entriesArray);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}

package com.transsion.livesports.bean

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads the wire string through StatusLive.fromString, so null and unknown values give UnLive;
 * writes the enum name.
 */
class StatusLiveAdapter : TypeAdapter<StatusLive>() {

    override fun write(out: JsonWriter, value: StatusLive?) {
        out.value((value ?: StatusLive.UnLive).name)
    }

    override fun read(reader: JsonReader): StatusLive {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return StatusLive.UnLive
        }
        return StatusLive.fromString(reader.nextString())
    }
}

// Stand-in for the Alipay SDK's event logger (its minified top-level function): adds the event
// "type,name,detail" to the record's events.
@file:JvmName("LogEvent")

package ba

import Q2.ErrorRecord

fun logEvent(record: ErrorRecord, type: String, name: String, detail: String) {
    record.events.add("$type,$name,$detail")
}

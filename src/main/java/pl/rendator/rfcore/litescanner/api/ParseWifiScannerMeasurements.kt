/*
 * Describes an uploaded report of WiFi scanner measurements as a Parse object. It carries an
 * export file named WifiScannerMeasurements.gz, a format version, a record count and a preparation
 * time, plus an optional user, device, project, location and tags. Parse needs the no-argument
 * constructor to create instances of the registered class, and the full constructor fills every
 * field when the report is created.
 */
package pl.rendator.rfcore.litescanner.api

import app.bootstrap.FileSources
import app.injection.ContextManager.DeviceStateSnapshot
import com.parse.ParseClassName
import java.io.File
import java.util.Date
import pl.rendator.rfcore.parse.BaseParseReport
import pl.rendator.rfcore.parse.ParseAttributes

@ParseClassName(ParseWifiScannerMeasurements.PARSE_CLASS_NAME)
class ParseWifiScannerMeasurements : BaseParseReport {

    private val dataAttribute = ParseAttributes.FileAttribute<FileSources.FileSource>(this, "data")
    private val dataVersionAttribute = ParseAttributes.IntAttribute(this, "dataVersion")
    private val countAttribute = ParseAttributes.IntAttribute(this, "count")
    private val preparedAtAttribute = ParseAttributes.DateAttribute(this, "preparedAt")

    constructor()

    /**
     * If preparedAt is not given, it takes the moment of construction.
     */
    constructor(exportFile: File,
                formatVersion: Int,
                size: Int,
                project: String?,
                location: String?,
                tags: String?,
                userContext: DeviceStateSnapshot?,
                preparedAt: Date = Date()) : this() {

        this.dataAttribute.set(FileSources.FileSource(exportFile, "WifiScannerMeasurements.gz", true))
        // When no snapshot is given, user and device are left unset.
        user = userContext?.user
        dataVersionAttribute.set(formatVersion)
        countAttribute.set(size)
        preparedAtAttribute.set(preparedAt)
        device = userContext?.device

        // Null values are skipped rather than stored, so a missing project, location or tag leaves
        // the key absent.
        putIfNotNull("project", project)
        putIfNotNull("location", location)
        putIfNotNull("tags", tags)
    }

    private fun putIfNotNull(key: String, value: Any?) {
        value?.let {
            this.put(key, it)
        }
    }

    companion object {
        const val PARSE_CLASS_NAME = "WifiScannerMeasurement"
    }
}

/*
 * Models a cell file report as a Parse object. Its file and status fields are read and written as
 * plain properties, each backed by a delegate over a Parse attribute. The companion hands out the
 * default report factory for this class under its Parse class name.
 */
package pl.rendator.rfcore.parse.cellfile

import app.bootstrap.FileSources
import com.parse.ParseClassName
import delegate.AttributeDelegate
import factory.ReportFactory
import pl.rendator.rfcore.parse.BaseParseReport
import pl.rendator.rfcore.parse.ParseAttributes

@ParseClassName(ParseCellFile.PARSE_CLASS_NAME)
class ParseCellFile : BaseParseReport() {

    private val fileDelegate = AttributeDelegate<FileSources.FileSource>(
            ParseAttributes.FileAttribute(this, "file"))
    private val statusDelegate = AttributeDelegate<String>(
            ParseAttributes.StringAttribute(this, "status"))

    var file: FileSources.FileSource by fileDelegate
    var status: String by statusDelegate

    // Narrows the inherited class name to a non-null type.
    override fun getClassName(): String {
        return super.getClassName()
    }

    fun setInstallationId(installationId: String?) {
        // Because of the !!, a null id throws before anything is stored.
        put("installationId", installationId!!)
    }

    companion object {
        const val PARSE_CLASS_NAME = "CellFile"

        @JvmStatic
        fun createFactory(): ReportFactory<ParseCellFile> {
            return BaseParseReport.createDefaultFactory(ParseCellFile::class.java, PARSE_CLASS_NAME)
        }
    }
}

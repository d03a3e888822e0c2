/*
 * Gives each implementing cell info a default accept that passes itself to the visitor.
 */
package wcdma;

import cellinfo.CellInfo;
import visitor.CellInfoVisitor;

public interface VisitableCellInfo extends CellInfo {

    @Override
    default CellInfo accept(CellInfoVisitor visitor, Object context) {
        return visitor.visit(this, context);
    }

}

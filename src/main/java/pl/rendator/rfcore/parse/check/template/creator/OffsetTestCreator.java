/*
 * Sets the offset used by the inherited indexed creation logic to two more than getBaseOffset(),
 * so subclasses only need to fix the test type parameter.
 */
package pl.rendator.rfcore.parse.check.template.creator;

import result.TestResult;

import pl.rendator.rfcore.parse.check.BaseParseTest;

import tests.IndexedTestCreator;

public abstract class OffsetTestCreator<T extends BaseParseTest<? extends TestResult>>
        extends IndexedTestCreator<T> {
    @Override
    protected int getOffset() {
        return getBaseOffset() + 2;
    }
}

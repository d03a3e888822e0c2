/*
 * Adapts a Parse speed test to the SDK test interface: the id is the test's object id, and the
 * type goes through the supplied converter. Equality and hash use only the wrapped test, so the
 * converter never affects them.
 */
package app.speedtest;

import java.util.Objects;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class ParseTestWrapper implements ISpeedtestManager.ITest {
  public final BaseParseTest<?> test;
  private final ParseTypeConverter typeConverter;

  public ParseTestWrapper(BaseParseTest<?> baseParseTest, ParseTypeConverter parseTypeConverter) {
    this.test = baseParseTest;
    this.typeConverter = parseTypeConverter;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // getClass() keeps subclass instances unequal to this class.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    return this.test.equals(((ParseTestWrapper) obj).test);
  }

  @Override
  public String getId() {
    return this.test.getObjectId();
  }

  @Override
  public TestType getTestType() {
    return this.typeConverter.convert(this.test.getType());
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.test);
  }
}

package fenralix.app;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the Apache HTTP client taken whole from the class path: android-all keeps a few old classes of
 * it (org.apache.http.conn.ssl…) that don't fit the client the app's DefaultHttpClient calls come from.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
	}

	/** The test's background tasks end on its own screens: a result posted late would run in the next test's start. */
	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			Method settle = bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("fenralix.app.AppRunner").getDeclaredMethod("settle");
			settle.setAccessible(true);
			settle.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			super.afterTest(method, bootstrappedMethod);
		}
	}
}

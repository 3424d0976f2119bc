package com.alsarel.search.agent.annotation;

import static org.junit.Assert.assertTrue;

import com.alsarel.search.agent.transaction.MainTransaction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;

/** the root class and the transaction classes may carry other annotations beside the manager's own */
public class TransactionManagerTest {
	@Retention(RetentionPolicy.RUNTIME)
	@interface Component {
	}

	@Component
	@TransactionConfig(packageName = "com.alsarel.search.agent.annotation")
	static class Root {
	}

	@Component
	@Transaction(name = "test_marked", names = { "test_also" })
	public static class Marked extends MainTransaction<String> {
	}

	@Test
	public void otherAnnotationsAreLeftAside() {
		TransactionManager manager = new TransactionManager(Root.class);
		assertTrue(manager.getTransaction("test_marked") instanceof Marked);
		assertTrue(manager.getTransaction("test_also") instanceof Marked);
	}
}

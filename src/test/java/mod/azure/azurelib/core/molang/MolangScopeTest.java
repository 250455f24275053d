/*
 * Tests MolangScope's variables and its current-scope holder. A name reaches one slot whatever its
 * case and whether it is written with v., variable. or no prefix, and snapshot keys each value by
 * the full lowercase name. An unset or removed variable reads as 0, and clear empties the
 * snapshot.
 */
package mod.azure.azurelib.core.molang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MolangScopeTest {

	@Test
	void variablesBySlotAndAlias() {
		var scope = new MolangScope();
		scope.set("v.Speed", 2.5);
		assertEquals(2.5, scope.get("variable.speed"));
		assertEquals(2.5, scope.get("VARIABLE.SPEED"));
		assertTrue(scope.isSet("speed"));
		assertEquals(Map.of("variable.speed", 2.5), scope.snapshot());
		assertEquals(0, scope.get("v.never_set"));

		var other = new MolangScope();
		assertFalse(other.isSet("v.speed"));
		other.set(MolangScope.slot("variable.speed"), 4);
		assertEquals(4, other.get("v.speed"));
		// The static slot() lookup works on any scope, yet each scope keeps its own value: other
		// holds 4 while scope still holds 2.5.
		assertEquals(2.5, scope.get("v.speed"));

		scope.remove("v.speed");
		assertFalse(scope.isSet("v.speed"));
		assertEquals(0, scope.get("v.speed"));
		other.set("q.height", 1);
		other.clear();
		assertEquals(Map.of(), other.snapshot());
	}

	@Test
	void currentScopeFallsBackToGlobal() {
		var scope = new MolangScope();
		assertSame(MolangScope.GLOBAL, MolangScope.setCurrent(scope));
		assertSame(scope, MolangScope.current());
		// setCurrent hands back the scope it replaces, and null makes GLOBAL current again.
		assertSame(scope, MolangScope.setCurrent(null));
		assertSame(MolangScope.GLOBAL, MolangScope.current());
	}
}

package mod.azure.azurelib.core.molang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Storage for Molang variables as a slot array.
 *
 * <p>Variable names are interned onto integer slots once, process-wide and in first-seen order, so a
 * slot means the same name in every scope.
 *
 * <p>Unset slots read as {@code 0}.
 *
 * <p>{@linkplain #current() The current scope} is the one variable reads and writes target; with
 * none set, it is {@link #GLOBAL}.
 */
public final class MolangScope {
	/** The fallback current scope, used wherever a context supplies none. */
	public static final MolangScope GLOBAL = new MolangScope();

	/**
	 * Lookups go through SLOTS without locking; interning new names locks SLOT_NAMES.
	 */
	private static final Map<String, Integer> SLOTS = new ConcurrentHashMap<>();
	private static final List<String> SLOT_NAMES = new ArrayList<>();
	private static MolangScope current = GLOBAL;

	/**
	 * Starts with 8 slots; set grows both arrays together.
	 */
	private double[] values = new double[8];
	private boolean[] assigned = new boolean[8];

	/** The scope variable reads and writes currently target. */
	public static MolangScope current() {
		return current;
	}

	/** Makes {@code scope} current and returns the one it replaced, for {@code try}/{@code finally} restore. */
	public static MolangScope setCurrent(@Nullable MolangScope scope) {
		var previous = current;
		current = scope == null ? GLOBAL : scope;
		return previous;
	}

	/**
	 * The slot for a normalized, lowercase, fully qualified name — interning it on first sight.
	 */
	static int slot(String normalizedName) {
		// Lock-free fast path. The second check under the lock makes two threads interning one
		// name get the same slot.
		var existing = SLOTS.get(normalizedName);
		if (existing != null) return existing;
		synchronized (SLOT_NAMES) {
			existing = SLOTS.get(normalizedName);
			if (existing != null) return existing;
			// Slots are handed out densely as 0, 1, 2 and so on, so a slot also indexes
			// SLOT_NAMES.
			var slot = SLOT_NAMES.size();
			SLOT_NAMES.add(normalizedName);
			// The name is added before the slot is published, so any slot found in SLOTS already
			// has its name.
			SLOTS.put(normalizedName, slot);
			return slot;
		}
	}

	/** Normalizes {@code name} to its lowercase, {@code variable.}-qualified form. */
	static String variableName(String name) {
		var normalized = MolangParser.normalizeName(name.toLowerCase(Locale.ROOT));
		// "foo" becomes "variable.foo", while "variable.foo" is left unchanged.
		return normalized.startsWith("variable.") ? normalized : "variable." + normalized;
	}

	public double get(int slot) {
		// A slot past the array length reads 0 instead of throwing.
		return slot < assigned.length && assigned[slot] ? values[slot] : 0d;
	}

	public boolean isSet(int slot) {
		return slot < assigned.length && assigned[slot];
	}

	public void set(int slot, double value) {
		if (slot >= values.length) {
			// With length 8, slot 20 grows the arrays to 21, while slot 9 grows them to 16.
			var newLength = Math.max(slot + 1, values.length * 2);
			values = Arrays.copyOf(values, newLength);
			assigned = Arrays.copyOf(assigned, newLength);
		}
		values[slot] = value;
		assigned[slot] = true;
	}

	public void remove(int slot) {
		if (slot < assigned.length) {
			assigned[slot] = false;
			values[slot] = 0d;
		}
	}

	public double get(String name) {
		// Reading by name never interns, so an unknown name reads 0 without taking a slot.
		var slot = SLOTS.get(variableName(name));
		return slot == null ? 0d : get(slot);
	}

	public void set(String name, double value) {
		set(slot(variableName(name)), value);
	}

	public boolean isSet(String name) {
		var slot = SLOTS.get(variableName(name));
		return slot != null && isSet(slot);
	}

	public void remove(String name) {
		var slot = SLOTS.get(variableName(name));
		if (slot != null) remove(slot);
	}

	public void clear() {
		// The arrays keep their size; only their contents are reset.
		Arrays.fill(values, 0d);
		Arrays.fill(assigned, false);
	}

	/** A detached copy of the assigned variables, by name. */
	public Map<String, Double> snapshot() {
		var snapshot = new LinkedHashMap<String, Double>();
		synchronized (SLOT_NAMES) {
			// Bounded by both lengths, because this scope's arrays and the global name list grow
			// independently.
			for (var slot = 0; slot < assigned.length && slot < SLOT_NAMES.size(); slot++) {
				if (assigned[slot]) snapshot.put(SLOT_NAMES.get(slot), values[slot]);
			}
		}
		return snapshot;
	}

	@Override
	public String toString() {
		return "MolangScope" + snapshot();
	}
}

/*
 * Order options as single-bit flags that combine into one long mask.
 */
package com.draletor.service.model;

import org.eclipse.jdt.annotation.NonNull;

public enum OrderOptionsEnum {

	BigTrunk(0x01),

	ChildSeat(0x02),

	CreditCard(0x04),

	NonCash(0x08),

	Pets(0x10);

	private final long id;

	private OrderOptionsEnum(final long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@NonNull
	public static OrderOptionsEnum valueOfInteger(final int id) {
		// Only an exact id matches, so a combined mask such as 0x06 matches no constant and
		// throws.
		for (final OrderOptionsEnum enumeration : OrderOptionsEnum.class.getEnumConstants()) {
			if (enumeration.getId() == id) {
				return enumeration;
			}
		}
		throw new RuntimeException("Перечисление с номером -" + id + "не найдено");
	}

	public boolean checkMask(long mask) {
		// True when this option's bit is set: for mask 0x06, ChildSeat gives true and BigTrunk
		// false.
		return (id & mask) != 0;
	}
}

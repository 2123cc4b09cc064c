/*
 * Order lifecycle states with the integer ids the server sends, running from Unknown at -1 and
 * None at 0 through new, en route, waiting, informed, driving, finished, canceled and late. The
 * deserializer maps JSON numbers here through valueOfInteger, and localize turns a state into
 * display text taken from string resources.
 */
package com.draletor.service.model;

import android.content.Context;

import com.draletor.activity.R;

public enum OrderStatusEnum {
	/*
	 * <summary> /// заказ в неизвестном состоянии /// </summary>
	 */
	Unknown(-1),
	/**
	 * <summary> /// заказ отсутствует /// </summary>
	 */
	None(0),
	/**
	 * <summary> /// новый заказ /// </summary>
	 */
	NewOrder(1),
	/**
	 * <summary> /// водитель на пути к клиенту /// </summary>
	 */
	WentToCustomer(2),
	/**
	 * <summary> /// водитель ожидает клиента /// </summary>
	 */
	WaitingCustomer(3),
	/**
	 * <summary> /// диспетчер уведомил клиента об оформлении заказа /// </summary>
	 */
	InformedCustomer(4),
	/**
	 * <summary> /// водитель с клиентом /// </summary>
	 */
	DrivenCustomer(5),
	/**
	 * <summary> /// заказ выполнен /// </summary>
	 */
	OrderExecuted(6),
	/**
	 * <summary> /// заказ отменён /// </summary>
	 */
	OrderCanceled(7),
	/**
	 * <summary> /// водитель задерживается /// </summary>
	 */
	DriverLate(8);

	private final int id;

	private OrderStatusEnum(final int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Scans every constant in a linear pass; an id outside -1 to 8, such as 9, throws a
	 * RuntimeException instead of falling back to Unknown, so callers that want a default must
	 * catch it.
	 */
	public static OrderStatusEnum valueOfInteger(final int id) {
		for (final OrderStatusEnum enumeration : OrderStatusEnum.class.getEnumConstants()) {
			if (enumeration.getId() == id) {
				return enumeration;
			}
		}
		throw new RuntimeException("Перечисление с номером -" + id + "не найдено");
	}

	/**
	 * Every constant has its own case, so the default branch only runs if a constant is added
	 * without a case here, and it then shows the Unknown text. A Context is needed to resolve the
	 * resource string.
	 */
	public String localize(Context context) {
		String status = null;
		switch (this) {
		case Unknown:
			status = context.getString(R.string.eUnknown);
			break;
		case None:
			status = context.getString(R.string.eNone);
			break;
		case NewOrder:
			status = context.getString(R.string.eNewOrder);
			break;
		case WentToCustomer:
			status = context.getString(R.string.eWentToCustomer);
			break;
		case WaitingCustomer:
			status = context.getString(R.string.eWaitingCustomer);
			break;
		case InformedCustomer:
			status = context.getString(R.string.eInformedCustomer);
			break;
		case DrivenCustomer:
			status = context.getString(R.string.eDrivenCustomer);
			break;
		case OrderExecuted:
			status = context.getString(R.string.eOrderExecuted);
			break;
		case OrderCanceled:
			status = context.getString(R.string.eOrderCanceled);
			break;
		case DriverLate:
			status = context.getString(R.string.eDriverLate);
			break;
		default:
			status = context.getString(R.string.eUnknown);
			break;
		}
		return status;
	}
}

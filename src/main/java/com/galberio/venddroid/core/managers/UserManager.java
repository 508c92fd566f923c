package com.galberio.venddroid.core.managers;

import com.galberio.venddroid.core.exception.UserException;

/**
 * The user of this device. The device has a single user.
 */
public enum UserManager {
	INSTANCE;

	/**
	 * A user of the device.
	 */
	public static class DeviceUser {

		private final long id;

		DeviceUser(long id) {
			this.id = id;
		}

		public long getId() {
			return id;
		}
	}

	private final DeviceUser deviceUser = new DeviceUser(0);

	/**
	 * @throws UserException when no device user can be given
	 */
	public DeviceUser getDeviceUser() throws UserException {
		return deviceUser;
	}

}

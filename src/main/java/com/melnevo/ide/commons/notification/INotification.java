package com.melnevo.ide.commons.notification;

/** Something the user is told of. Each kind is a class of its own, which picks how it is shown. */
public interface INotification {
}

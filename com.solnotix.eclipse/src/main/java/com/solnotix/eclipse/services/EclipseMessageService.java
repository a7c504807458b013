/*
 * Looks up a key in the messages/eclipseMessages bundle and falls back to the shared Messages
 * lookup when that bundle lacks it. Eclipse entries therefore override shared ones with the same
 * key.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.MessageService;
import com.solnotix.core.utils.Messages;

import java.util.ResourceBundle;

public class EclipseMessageService implements MessageService {
  @Override
  public String getMessage(String message) {
    ResourceBundle resourceBundle = ResourceBundle.getBundle("messages/eclipseMessages");

    if (resourceBundle.containsKey(message)) {
      return resourceBundle.getString(message);
    }

    return Messages.getMessage(message);
  }
}

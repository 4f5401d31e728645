package unnamed;

import com.brivono.aprotect.model.response.ResContactPeople;

/**
 * The buttons of a contact row (ContactsAdapter), handled by ContactsActivity.
 */
public interface ContactActionListener {
    void deleteContact(ResContactPeople contact);

    void sendContactMessage(ResContactPeople contact);
}

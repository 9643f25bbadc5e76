/*
 * Holds a card's id, code, PIN and status, all set once by the constructor and never changed
 * afterwards.
 */
package seltevo.billing.server.card.bean;

/**
 * A prepaid card of the card module.
 */
public class Card {
	private int id, cardCode, status;
	private String cardPinCode;

	public Card(int id, int cardCode, String cardPinCode, int status) {
		this.id = id;
		this.cardCode = cardCode;
		this.cardPinCode = cardPinCode;
		this.status = status;
	}

	public int getID() { return id; }

	public int getCardCode() { return cardCode; }

	public String getCardPinCode() { return cardPinCode; }

	public int getStatus() { return status; }
}

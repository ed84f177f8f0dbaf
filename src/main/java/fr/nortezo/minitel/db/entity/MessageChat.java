/*
 * JPA entity for table message_chat storing one chat message: a database-generated key, a date and
 * time, an author of at most 20 characters, and text of at most 180 characters.
 */
package fr.nortezo.minitel.db.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="message_chat")
public class MessageChat {

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="id_message_chat")
	private int idMessageChat;
		
	/**
	 * Mapped to column date_heure; the other columns keep their field names except the key, which
	 * maps to id_message_chat.
	 */
	@Column(name="date_heure")
	private Date dateHeure;
	
	@Column(length=20)
	private String auteur;
	
	/**
	 * Text longer than 180 characters does not fit the mapped column width, so callers must keep
	 * messages within it.
	 */
	@Column(length=180)
	private String contenu;

	public int getIdMessageChat() {
		
		return idMessageChat;
	}

	public void setIdMessageChat(int idMessageChat) {
		
		this.idMessageChat = idMessageChat;
	}

	public Date getDateHeure() {
		
		return dateHeure;
	}

	public void setDateHeure(Date dateHeure) {
		
		this.dateHeure = dateHeure;
	}

	public String getAuteur() {
		
		return auteur;
	}

	public void setAuteur(String auteur) {
		
		this.auteur = auteur;
	}

	public String getContenu() {
		
		return contenu;
	}

	public void setContenu(String contenu) {
		
		this.contenu = contenu;
	}
}

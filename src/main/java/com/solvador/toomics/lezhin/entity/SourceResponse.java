/*
 * Sets the data type to a list of sources so that the answer can be read as one.
 */
package com.solvador.toomics.lezhin.entity;

import java.util.List;

public class SourceResponse extends BaseResponse<List<Source>> {
}
